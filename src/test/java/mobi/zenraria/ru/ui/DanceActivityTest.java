/*
 * Plays the dance feature from the home screen: opening the dance list, unlocking and downloading
 * the first dance, running DanceActivity until it closes, a donation the server refuses, and a
 * list load that fails. The lambdas given to HomeHost.await return null until their condition
 * holds, and most call settle first so the home activity's pending work runs between polls.
 * firstDance finds the list's page for the first dance by its title text. tearDown closes the host
 * after each test.
 */
package mobi.zenraria.ru.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.controller.CommandService;
import mobi.zenraria.ru.database.DanceTable;
import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.task.BooleanTextRequest;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.ArtifactChecker;
import mobi.zenraria.ru.util.EnergyUtils;
import mobi.zenraria.ru.serverapi.model.Dance;
import mobi.zenraria.ru.ui.shop.DanceItemFragment;
import mobi.zenraria.ru.ui.shop.HandlerResultReceiver;

/** The dance school, from the home screen's Extra button on, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HandlerResultReceiver.class)
public class DanceActivityTest {
    private HomeHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    /** The first dance's page, once the list shows it. */
    private static DanceItemFragment firstDance(HomeActivity home) {
        Fragment list = home.getSupportFragmentManager().findFragmentByTag("TAG_DANCE_FRAGMENT");
        // Null until the list fragment is added and has child fragments, so await keeps polling.
        if (list == null || list.getChildFragmentManager().getFragments() == null) {
            return null;
        }
        for (Fragment page : list.getChildFragmentManager().getFragments()) {
            // The first text collected from the page's views is its title.
            if (page instanceof DanceItemFragment && page.getView() != null
                    && "Вальс".equals(HomeHost.texts(page.getView(), new ArrayList<>()).get(0))) {
                return (DanceItemFragment) page;
            }
        }
        return null;
    }

    @Test
    public void aDanceIsUnlockedThenPlayedAndItsXpReachesTheServer() throws Exception {
        host = new HomeHost();
        HomeActivity home = host.start();
        RolloutGate.getInstance().setValue(80);
        home.findViewById(R.id.btn_fun).performClick();
        host.settle(home);
        home.findViewById(R.id.btn_dance).performClick();
        DanceItemFragment waltz = HomeHost.await(() -> firstDance(home));
        // Locked: play unlocks the first step, paid in skill points.
        waltz.getView().findViewById(R.id.btn_play).performClick();
        HomeHost.await(() -> { host.settle(home); return ((Dance) waltz.getItem()).getOrderIndex() > 0 ? true : null; });
        // Play: the dance's files are fetched first, then play runs it.
        waltz.getView().findViewById(R.id.btn_play).performClick();
        Intent download = HomeHost.await(() -> {
            host.settle(home);
            Intent started = shadowOf(host.core.app).getNextStartedService();
            return started != null && started.hasExtra("EXTRA_ALIAS") ? started : null;
        });
        // The downloader is handed that intent and run with flags 0 and startId 2.
        host.downloader.withIntent(download).startCommand(0, 2);
        HomeHost.await(() -> ArtifactChecker.checkArtifacts("waltz", 2).getStatus() == 0 ? true : null);
        host.settle(home);
        // With the files present the third tap starts DanceActivity.
        waltz.getView().findViewById(R.id.btn_play).performClick();
        Intent dance = HomeHost.await(() -> { host.settle(home); return shadowOf(home).getNextStartedActivity(); });
        assertEquals(DanceActivity.class.getName(), dance.getComponent().getClassName());

        // The downloaded files play as media of 4 s; the first step's parts end at frame 75, 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        DanceActivity dancing = Robolectric.buildActivity(DanceActivity.class, dance).setup().get();
        // The video's surface is made, as the window makes it on a device.
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) dancing.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
        // The callbacks list is copied so callbacks may add or remove themselves during
        // surfaceCreated without breaking the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
            callback.surfaceCreated(surface);
        }
        int coins = ProfileTable.getProfile().getStartDay();
        int exp = ProfileTable.getProfile().getRetryCount();
        dancing.findViewById(R.id.btn_money).performClick();
        HomeHost.await(() -> ProfileTable.getProfile().getStartDay() < coins ? true : null);
        // Coins and experience are read before the tap; donated is how far the coins fell.
        int donated = coins - ProfileTable.getProfile().getStartDay();
        // The player runs the steps to their end and the screen closes; its experience reaches the server.
        HomeHost.await(() -> {
            // Each poll moves the main looper 40 ms so playback advances until the screen
            // finishes.
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            return dancing.isFinishing() ? true : null;
        });
        // Experience must rise by the donated coins plus 3, for example by 13 after a donation of
        // 10.
        HomeHost.await(() -> ProfileTable.getProfile().getRetryCount() == exp + donated + 3 ? true : null);
    }

    @Test
    public void aDonationTheCoinsDoNotCoverIsRefusedByTheServersErrorNameAndHidesTheDonateButton() throws Exception {
        host = new HomeHost();
        HomeActivity home = host.start();
        // Gifts bought through the app spend all 100 coins.
        for (String gift : new String[] {"rose_pack", "cake", "cake"}) {
            CommandService.startCommand(new BooleanTextRequest(gift, false), null);
        }
        // Waits until the three gifts have brought the coins to 0.
        HomeHost.await(() -> { host.settle(home); return ProfileTable.getProfile().getStartDay() == 0 ? true : null; });
        home.findViewById(R.id.btn_fun).performClick();
        host.settle(home);
        home.findViewById(R.id.btn_dance).performClick();
        HomeHost.await(() -> firstDance(home));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Built straight from an intent for step 0 of the first dance, with no unlock or download.
        DanceActivity dancing = Robolectric.buildActivity(DanceActivity.class,
                IntentFactory.createDanceIntent(DanceTable.findByAlias("waltz"), 0)).setup().get();
        View donate = dancing.findViewById(R.id.btn_money);
        // A tap donates as many coins as the energy, here 10: the server refuses them by name.
        EnergyUtils.addEnergy(EnergyUtils.MAX_ENERGY);
        assertEquals(View.VISIBLE, donate.getVisibility());
        donate.performClick();
        // The refused donation hides the button, and the coins stay at 0.
        HomeHost.await(() -> { ShadowLooper.idleMainLooper(); return donate.getVisibility() == View.GONE ? true : null; });
        assertEquals(0, ProfileTable.getProfile().getStartDay());
    }

    @Test
    public void theDanceListsLoadFailingHidesItsLoadingAndTellsTheConnectionError() throws Exception {
        host = new HomeHost();
        HomeActivity home = host.start();
        // The server is stopped before the list opens, so its load fails.
        host.server.stop();
        home.findViewById(R.id.btn_fun).performClick();
        host.settle(home);
        home.findViewById(R.id.btn_dance).performClick();
        host.settle(home);
        // Two error screens open, the first not always the list's: the list's own failure hides its loading.
        View loading = home.getSupportFragmentManager().findFragmentByTag("TAG_DANCE_FRAGMENT").getView().findViewById(R.id.loading);
        // Waits until the list's loading view is no longer shown.
        HomeHost.await(() -> { host.settle(home); return loading.isShown() ? null : true; });
        Intent error = shadowOf(home).getNextStartedActivity();
        assertEquals(ErrorDialogActivity.class.getName(), error.getComponent().getClassName());
        // Type 1 is the type a failed connection gives, as in ApiEnvelopeTest.
        assertEquals(1, ((AppException) error.getSerializableExtra("extra.error")).getType());
    }
}
