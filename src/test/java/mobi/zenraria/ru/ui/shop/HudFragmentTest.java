/*
 * Hosts HudFragment in a bare FragmentActivity after storing stats through ProfileTable. The test
 * checks the coin, sp and level views, then sends the HUD update broadcast and checks that the new
 * stats appear. The fragment's loader delivers its result later, so every check goes through
 * shown().
 */
package mobi.zenraria.ru.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.serverapi.model.Promotion;

/** The HUD of the home and game screens. */
@RunWith(RobolectricTestRunner.class)
public class HudFragmentTest {

    /** The view's text once the HUD's loader has read the profile. */
    private static String shown(HudFragment hud, int id, String expected) throws InterruptedException {
        // Polls up to 100 times, sleeping 20 ms and idling the main looper each time, which gives
        // about two seconds. It then returns the text as it is, so a failed assertion shows the
        // real value.
        TextView view = (TextView) hud.getView().findViewById(id);
        for (int i = 0; i < 100 && !expected.contentEquals(view.getText()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return view.getText().toString();
    }

    @Test
    public void showsTheStoredStatsAndFollowsTheirUpdate() throws Exception {
        // A profile row has to exist before updateStats can change it.
        ProfileTable.insertProfile(new Promotion());
        ProfileTable.updateStats(120, 5, 250, 1000, 3, 1);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        // The frame takes the hud_fragment id so the transaction has a container to add the
        // fragment to.
        frame.setId(R.id.hud_fragment);
        activity.setContentView(frame);
        HudFragment hud = HudFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.hud_fragment, hud).commit();
        // Runs the pending fragment commit on the main looper.
        ShadowLooper.idleMainLooper();

        assertEquals("120", shown(hud, R.id.coins_indicator, "120"));
        assertEquals("5", shown(hud, R.id.sp_indicator, "5"));
        assertEquals("3", shown(hud, R.id.level_view, "3"));
        View exp = hud.getView().findViewById(R.id.exp_text);
        // The width is saved now so it can be compared after the update.
        int expWidth = exp.getWidth();

        // An award changes the stored stats and the home screen broadcasts the HUD update.
        ProfileTable.updateStats(1500, 6, 900, 10000, 4, 1);
        // The HUD reloads when it receives this action.
        activity.sendBroadcast(new Intent("mobi.zenraria.ru.ui.ACTION_UPDATE_HUD"));
        // Coins are shown with a grouping separator, so 1500 appears as "1,500".
        assertEquals("1,500", shown(hud, R.id.coins_indicator, "1,500"));
        assertEquals("4", shown(hud, R.id.level_view, "4"));
        // The longer "900/10,000" widens the experience text.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(exp.getWidth() > expWidth);
    }
}
