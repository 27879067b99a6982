package mobi.zenraria.ru.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.os.Environment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import com.facebook.Session;

import mobi.dorvaza.base.AssistUris;
import mobi.dorvaza.core.CoreHost;
import mobi.dorvaza.core.DispatcherService;
import mobi.dorvaza.util.UriFactory;
import mobi.zenraria.game.android.ru.R;
import mobi.dorvaza.builtin.wiki.WikiAgent;
import mobi.dorvaza.format.ApiRequest;
import mobi.zenraria.ru.builtin.catchall.CatchAllAgent;
import mobi.zenraria.ru.builtin.feature.FeatureAgent;
import mobi.zenraria.ru.builtin.skills.SkillAgent;
import mobi.zenraria.ru.builtin.text.TextAgent;
import mobi.zenraria.ru.builtin.welcome.WelcomeAgent;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.download.internal.DownloaderService;
import mobi.zenraria.ru.server.GameServer;
import mobi.zenraria.ru.util.ChatbotClient;
import mobi.zenraria.ru.util.EnergyUtils;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.ui.shop.TwitterAuthFragment;
import mobi.zenraria.ru.tts.SpeechBinder;
import mobi.zenraria.ru.tts.SpeechService;

/**
 * The services HomeActivity binds, made beforehand as Robolectric needs: the dispatcher of a
 * CoreHost with the app's agents, and the speech service.
 */
public final class HomeHost {
    final CoreHost core = new CoreHost(WelcomeAgent.class, TextAgent.class, CatchAllAgent.class,
            FeatureAgent.class, SkillAgent.class, WikiAgent.class);
    final SpeechBinder speech;
    public final GameServer server;
    final ServiceController<DownloaderService> downloader;

    public HomeHost() throws Exception {
        // The server starts first because its URLs go into the preferences below.
        server = GameServer.start();
        // Clears what an earlier test in the same process left behind, before anything below reads
        // it.
        signOut();
        ChatbotClient.deactivate();
        Prefs.setPreference(AppConfig.VERSION_CHECK_URL, server.getConfigUrl());
        Prefs.setPreference(AppConfig.VK_API_URL, server.getVkApiUrl());
        Prefs.setPreference(TwitterAuthFragment.TWITTER_URL, server.getTwitterUrl());
        // ApiRequest keeps the API base of its first call for the process
        ReflectionHelpers.setStaticField(ApiRequest.class, "packageName", null);
        // External storage reports 1000 blocks, all of them free and available, so the downloads
        // find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // The download service is created once, and its binder is handed to every bind of
        // DownloaderService.
        downloader = Robolectric.buildService(DownloaderService.class).create();
        shadowOf(core.app).setComponentNameAndServiceForBindService(
                new ComponentName(core.app, DownloaderService.class), downloader.get().onBind(null));
        // Robolectric hands core.core only to a bind whose intent equals this one: same class, and
        // a URI built from the same package and locale.
        Uri uri = AssistUris.buildUri(core.app.getPackageName(), core.app.getResources().getConfiguration().locale);
        Intent dispatcher = new Intent(null, uri).setClass(core.app, DispatcherService.class);
        shadowOf(core.app).setComponentNameAndServiceForBindServiceForIntent(dispatcher, dispatcher.getComponent(), core.core);
        // The same matching applies to the speech service, bound to a binder from a service
        // created with this intent.
        Intent speak = new Intent(core.app, SpeechService.class);
        IBinder binder = Robolectric.buildService(SpeechService.class, speak).create().get().onBind(speak);
        shadowOf(core.app).setComponentNameAndServiceForBindServiceForIntent(speak, speak.getComponent(), binder);
        // The cast holds only while SpeechService's onBind gives a SpeechBinder.
        speech = (SpeechBinder) binder;
    }

    /** Stops the server and leaves no user behind. */
    public void close() {
        server.stop();
        // Signing out on close too means a later test never sees this one's user or tokens.
        signOut();
    }

    /**
     * No user, no VK or Twitter token, no Facebook session and full energy: the preference holders
     * and the static session outlive one test's Application.
     */
    private static void signOut() {
        SessionManager.getInstance().logout();
        // A check date of 0 makes the next launch fetch the config anew.
        Prefs.setLastConfigCheckDate(0);
        // These three also hold the VK token and the Twitter token and secret, as the share and
        // sign-in tests show.
        Prefs.setLastConfigUrl(null);
        Prefs.setLastConfigVersion(null);
        Prefs.setLastConfigHash(null);
        Session.setActiveSession(null);
        EnergyUtils.addEnergy(EnergyUtils.MAX_ENERGY);
    }

    /** Waits, running the main looper, until the value is there. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // Null means "not yet", so a supplier that only signals done must return something
        // non-null, as awaitToast returns true.
        T result = value.get();
        // At most 400 rounds of 25 ms, about ten seconds plus the looper work.
        for (int i = 0; i < 400 && result == null; i++) {
            // Idling before each sleep lets posted callbacks produce the value.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            result = value.get();
        }
        if (result == null) {
            throw new AssertionError("timed out");
        }
        return result;
    }

    /**
     * The launcher as a new user starts it: config, login and profile from the stand-in server,
     * the download prompt answered OK, the downloads; gives the intent it starts HomeActivity with.
     */
    public Intent startup() throws Exception {
        Intent launch = core.app.getPackageManager().getLaunchIntentForPackage(core.app.getPackageName());
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        // The latest dialog must be an AlertDialog, or the cast throws.
        prompt = await(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK asks for the download service; download runs it here, as nothing else starts it.
        download();
        // Robolectric records started activities but launches none, so the intent is returned for
        // open.
        return await(() -> shadowOf(startup).getNextStartedActivity());
    }

    /** Runs the download that the app asked the download service for. */
    public void download() throws InterruptedException {
        Intent download = await(() -> {
            // Each call takes one service off the queue, so starts without EXTRA_ALIAS are dropped
            // for good.
            Intent started = shadowOf(core.app).getNextStartedService();
            return started != null && started.hasExtra("EXTRA_ALIAS") ? started : null;
        });
        // Runs the command with flags 0 and start id 1.
        downloader.withIntent(download).startCommand(0, 1);
    }

    AlertDialog prompt;
    public ActivityController<HomeActivity> controller;
    HomeActivity home;

    public HomeActivity open(Intent intent) {
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = controller.get();
        // setup only runs the lifecycle; settle runs what it posted to the handlers and the
        // dispatcher.
        settle(home);
        return home;
    }

    /** The launch, then the home screen it starts, with the welcome bubble shown. */
    public HomeActivity start() throws Exception {
        open(startup());
        awaitText(home.getString(R.string.acquaintance_internet));
        return home;
    }

    /** Typed input, as the mic overlay and the edit box hand it to the home screen. */
    void type(String text) {
        controller.newIntent(new Intent("mobi.dorvaza.intent.action.PROCESS_INPUT", UriFactory.createUri(text)));
        settle(home);
    }

    /** The visible texts under the view. */
    public static List<String> texts(View view, List<String> out) {
        // isShown needs the view and all its ancestors visible, so hidden bubbles are left out.
        // Texts come depth first, in child order.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    List<String> conversation() {
        // Before the fragment has a view, getView gives null and the list is empty, since null is
        // neither a TextView nor a ViewGroup.
        return texts(home.conversationFragment.getView(), new ArrayList<>());
    }

    /** Waits, running everything, until the conversation shows the text. */
    public void awaitText(String text) throws InterruptedException {
        // 200 rounds of 25 ms, about five seconds, settling after each sleep.
        for (int i = 0; i < 200 && !conversation().contains(text); i++) {
            Thread.sleep(25);
            settle(home);
        }
        if (!conversation().contains(text)) {
            throw new AssertionError(text + " not in " + conversation());
        }
    }

    /** Runs the main looper, the home screen's handler threads and the dispatcher until all are done. */
    public void settle(HomeActivity home) {
        // Six fixed rounds, not "until idle": work that bounces between the loopers and the
        // dispatcher more than six times stays pending for the next call.
        for (int i = 0; i < 6; i++) {
            shadowOf(home.queueHandler.getLooper()).idle();
            shadowOf(home.listenerHandler.getLooper()).idle();
            core.settle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the home screen until the condition holds. */
    public void until(HomeActivity home, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            settle(home);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The dialog the manager shows last, when it is of the type and its dialog is up; else null. */
    public static <T extends DialogFragment> T shownLast(FragmentManager fragments, Class<T> type) {
        List<Fragment> shown = fragments.getFragments();
        // The list may be null or end in a null entry. isInstance(null) is false, so both give
        // null.
        Fragment last = shown == null || shown.isEmpty() ? null : shown.get(shown.size() - 1);
        // A fragment whose dialog is not made yet gives null, so await keeps polling.
        return type.isInstance(last) && type.cast(last).getDialog() != null ? type.cast(last) : null;
    }

    /** The activity the home screen starts next, once it does. */
    public Intent started(HomeActivity home) throws InterruptedException {
        // Peeking first takes the intent off the queue only once it is there.
        until(home, () -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }
}
