/*
 * Checks which unlock errors make GameLevelFragment show an ErrorDialog. refused builds a bare
 * FragmentActivity and adds the page for a level priced at 10. It then marks an unlock request as
 * pending and fails it with an AppException of the given type. Finally it collects the visible
 * texts of the last child dialog, or returns null when there is none.
 */
package mobi.zenraria.ru.ui.shop;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.question.GameLevel;
import mobi.zenraria.ru.ui.HomeHost;
import mobi.zenraria.ru.util.AppException;

/** A locked level's unlock refused by the server: the error's name picks what the page shows. */
@RunWith(RobolectricTestRunner.class)
public class GameLevelFragmentTest {

    /** The texts of the error dialog the page shows for the error, or null when it shows none. */
    private static List<String> refused(String errorName) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        // The frame carries the container id that the fragment transaction adds the page into.
        frame.setId(R.id.game_fragment);
        activity.setContentView(frame);
        GameLevel level = new GameLevel();
        level.setTitle("Города");
        level.setUnlockPrice(10);
        GameLevelFragment page = GameLevelFragment.newInstance(level);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.game_fragment, page).commit();
        // Idling the main looper runs the commit, so the page is attached with its child manager
        // before the failure is delivered.
        ShadowLooper.idleMainLooper();
        // The pending tag is set to the same "unlock" tag that onRequestFailed receives.
        page.pendingRequestTag = "unlock";
        page.onRequestFailed("unlock", new AppException().setType(errorName));
        ShadowLooper.idleMainLooper();
        // shownLast gives null unless the last child fragment is an ErrorDialog whose dialog
        // exists, which is how NOT_FOUND yields null.
        ErrorDialog dialog = HomeHost.shownLast(page.getChildFragmentManager(), ErrorDialog.class);
        if (dialog == null) {
            return null;
        }
        return HomeHost.texts(dialog.getDialog().getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void tooFewSkillPointsOrCoinsShowTheirMessageOtherErrorsNot() {
        assertTrue(refused("NOT_ENOUGH_SP").contains("Не хватает очков навыка."));
        assertTrue(refused("NOT_ENOUGH_MONEY").contains("Не хватает монет."));
        assertNull(refused("NOT_FOUND"));
    }
}
