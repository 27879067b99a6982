package mobi.zenraria.ru.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.controller.ContactCommands;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.server.GameServer;
import mobi.zenraria.ru.util.Prefs;

/** The shop screen, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HandlerResultReceiver.class)
public class ShopScreenTest {

    /** True when a shown text view of the tree holds the text. */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theShopShowsTheServersItemsWithTheirPrices() throws Exception {
        GameServer server = GameServer.start();
        try {
            // Startup as StartupActivity runs it: config, login, profile.
            SessionManager.getInstance().logout();
            Prefs.setLastConfigCheckDate(0);
            Prefs.setPreference(AppConfig.VERSION_CHECK_URL, server.getConfigUrl());
            final BlockingQueue<Integer> started = new ArrayBlockingQueue<>(1);
            ContactCommands.requestBare(new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    started.add(resultCode);
                }
            });
            assertEquals(Integer.valueOf(0), started.poll(30, TimeUnit.SECONDS));

            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            FrameLayout frame = new FrameLayout(activity);
            frame.setId(R.id.main_fragment);
            activity.setContentView(frame);
            ShopFragment shop = ShopFragment.newInstance(null, null);
            activity.getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, shop).commit();
            // The shop asks the server for its items, stores them and shows them from the database.
            for (int i = 0; i < 200 && (shop.pagerAdapter == null || shop.pagerAdapter.getCount() < 4); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(4, shop.pagerAdapter.getCount());
            assertEquals(View.GONE, shop.loadingView.getVisibility());
            assertTrue(shows(shop.getView(), "Магазин"));
            assertTrue(shows(shop.getView(), "Голос Кати"));

            shop.selectItem("kate_dress");
            ShadowLooper.idleMainLooper();
            assertTrue(shows(shop.getView(), "Вечернее платье"));
            assertTrue(shows(shop.getView(), "Купить за 50"));
        } finally {
            // The session's preferences outlive this test's Application.
            SessionManager.getInstance().logout();
            server.stop();
        }
    }
}
