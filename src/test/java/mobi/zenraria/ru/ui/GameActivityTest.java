/*
 * Drives the quiz game through Robolectric, from a HomeHost-started home screen into a
 * GameActivity built from the intent that the home game button starts. The static helpers are used
 * in a fixed order: openGame, then levels (through HomeHost.await), then firstQuestion, which ends
 * with awaitLoaded. Each awaited lambda yields null until its condition holds. The tests then
 * click hints, answers and energy dialogs and check what each one shows. The static shownAnswers
 * counter is shared state: it lets answerShown tell a newly shown answer dialog from those already
 * reported.
 */
package mobi.zenraria.ru.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.appwidget.MicOverlayActivity;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.ui.shop.AnswerDialog;
import mobi.zenraria.ru.ui.shop.EnergyDialog;
import mobi.zenraria.ru.ui.shop.GameFragment;
import mobi.zenraria.ru.ui.shop.GameLevelFragment;
import mobi.zenraria.ru.ui.shop.MoodDialogFragment;
import mobi.zenraria.ru.ui.shop.PhotoPopupDialog;
import mobi.zenraria.ru.ui.shop.HandlerResultReceiver;
import mobi.zenraria.ru.util.EnergyUtils;

/** The quiz game, from the home screen's Extra button on, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HandlerResultReceiver.class)
public class GameActivityTest {
    /**
     * Set by each test and closed in tearDown; it stays null if a test fails before assigning it.
     */
    private HomeHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    /** The level pages the levels screen holds now. */
    private static List<GameLevelFragment> levels(GameActivity game) {
        // Collects only the GameLevelFragment children of the fragment tagged TAG_GAME_FRAGMENT,
        // in the child manager's order.
        List<GameLevelFragment> levels = new ArrayList<>();
        Fragment screen = game.getSupportFragmentManager().findFragmentByTag("TAG_GAME_FRAGMENT");
        for (Fragment page : screen.getChildFragmentManager().getFragments()) {
            if (page instanceof GameLevelFragment) {
                levels.add((GameLevelFragment) page);
            }
        }
        // Null until exactly two level pages are attached, so HomeHost.await keeps polling: with
        // one page attached this returns null, and with both it returns the list.
        return levels.size() == 2 ? levels : null;
    }

    @Test
    public void extraOpensTheGameALevelIsUnlockedAndAQuestionAnswered() throws Exception {
        host = new HomeHost();
        HomeActivity home = host.start();
        // In a bad mood the phone shows the mood dialog in place of the game.
        RolloutGate.getInstance().setValue(-30);
        home.findViewById(R.id.btn_fun).performClick();
        host.settle(home);
        // The game button is pressed only after the btn_fun click has settled.
        home.findViewById(R.id.btn_game).performClick();
        host.settle(home);
        // No activity was started, so the game stayed closed.
        assertNull(shadowOf(home).getNextStartedActivity());
        List<Fragment> homeFragments = home.getSupportFragmentManager().getFragments();
        // The dialog is taken as the last fragment in home's manager, which needs it to be the
        // fragment added most recently.
        MoodDialogFragment mood = (MoodDialogFragment) homeFragments.get(homeFragments.size() - 1);
        assertTrue(mood.getDialog().isShowing());
        // Dismissed before openGame raises the mood value and presses the game button again.
        mood.dismiss();

        GameActivity game = openGame(home);
        List<GameLevelFragment> levels = HomeHost.await(() -> levels(game));
        // Index 1 is the second level page; its action button is clicked to unlock it, and the
        // wait below ends once that page's grid is on screen.
        View unlock = levels.get(1).getView().findViewById(R.id.btn_action_text);
        unlock.performClick();
        HomeHost.await(() -> levels.get(1).getView().findViewById(R.id.gridview).isShown() ? true : null);

        GameFragment question = firstQuestion(game);
        EditText answer = (EditText) question.getView().findViewById(R.id.edit_text_answer);

        // The hints: the answer's letters, and a third photo asked while the letters are on their way.
        question.getView().findViewById(R.id.button_show_letters).performClick();
        question.getView().findViewById(R.id.button_more_photo).performClick();
        // Waits until a PhotoPopupDialog is the dialog shown last in the question's child manager.
        HomeHost.await(() -> HomeHost.shownLast(question.getChildFragmentManager(), PhotoPopupDialog.class));
        ViewGroup letters = (ViewGroup) question.getView().findViewById(R.id.letters_list);
        // Waits for all three letter views, one for each letter asserted on the next line.
        HomeHost.await(() -> letters.isShown() && letters.getChildCount() == 3 ? true : null);
        assertEquals(Arrays.asList("к", "о", "т"), HomeHost.texts(letters, new ArrayList<>()));

        // The voice hint costs the level's energy.
        int energy = EnergyUtils.getEnergy();
        question.getView().findViewById(R.id.button_zenraria_help).performClick();
        assertEquals("Мурлычет", ((TextView) question.getView().findViewById(R.id.assistant_hint_text)).getText().toString());
        assertTrue(question.getView().findViewById(R.id.assistant_hint_text).isShown());
        // For example, 5 before the click must leave 4.
        assertEquals(energy - 1, EnergyUtils.getEnergy());
        // Clicked again before answering; nothing after this checks the hint text or the energy.
        question.getView().findViewById(R.id.button_zenraria_help).performClick();

        answer.setText("собака");
        question.getView().findViewById(R.id.submit_frame).performClick();
        // answerShown returns null until a new AnswerDialog appears, so this waits for the first
        // answer dialog and reads its message.
        assertEquals("Неверно, попробуй ещё", HomeHost.await(() -> answerShown(question)));

        // Empty, the button is the mic: the overlay hears the answer and broadcasts it to the game.
        answer.setText("");
        question.getView().findViewById(R.id.submit_frame).performClick();
        // With the field empty, the submit frame starts MicOverlayActivity and no answer dialog
        // appears.
        assertEquals(MicOverlayActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // Delivers the recognised text the way the overlay would, as a broadcast with the extra
        // text set.
        game.sendBroadcast(new Intent("mobi.zenraria.ru.game.ACTION_RECOGNITION")
                .putExtra("mobi.zenraria.ru.intent.extra.EXTRA_TEXT", "кот"));
        // This is the second answer dialog, so answerShown's count goes from 1 to 2 and the wait
        // ends with its message.
        assertEquals(game.getString(R.string.game_answer_correct), HomeHost.await(() -> answerShown(question)));
    }

    @Test
    public void aQuestionAndTheNextOneNeedTheirEnergyTheLowEnergyDialogOffersGiftsAndContinuesOnceItIsBack() throws Exception {
        host = new HomeHost();
        HomeActivity home = host.start();
        home.findViewById(R.id.btn_fun).performClick();
        host.settle(home);
        GameActivity game = openGame(home);
        // Index 0 is the first level page, used both for its grid and for the child manager that
        // holds its EnergyDialog.
        GameLevelFragment animals = HomeHost.await(() -> levels(game)).get(0);
        GridView grid = (GridView) animals.getView().findViewById(R.id.gridview);
        HomeHost.await(() -> grid.getChildCount() > 0 ? true : null);

        // With no energy a question opens the low-energy dialog in its place; its gift button leads home to the gifts.
        EnergyUtils.addEnergy(-EnergyUtils.MAX_ENERGY);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        // The dialog's decor view is searched so its texts and buttons can be reached in the
        // dialog window.
        View low = HomeHost.await(() -> HomeHost.shownLast(animals.getChildFragmentManager(), EnergyDialog.class)).getDialog().getWindow().getDecorView();
        assertTrue(HomeHost.texts(low, new ArrayList<>()).containsAll(Arrays.asList(
                game.getString(R.string.low_energy_title), game.getString(R.string.low_energy_text))));
        // The question fragment was never added, so the dialog took its place.
        assertNull(game.getSupportFragmentManager().findFragmentByTag("TAG_GAME_QUESTION"));
        low.findViewById(R.id.btn_gift).performClick();
        Intent gifts = shadowOf(game).getNextStartedActivity();
        // The started intent carries the fragment tag that selects the gifts screen.
        assertEquals("TAG_GIFTS_FRAGMENT", gifts.getStringExtra("mobi.zenraria.ru.ui.EXTRA_FRAGMENT_TAG"));

        // Once the energy is back the dialog says so, and continue opens the question.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        View waiting = HomeHost.await(() -> HomeHost.shownLast(animals.getChildFragmentManager(), EnergyDialog.class)).getDialog().getWindow().getDecorView();
        // Energy comes back while the dialog is open; the main looper is then run for 200 ms so
        // the dialog can update before its text is checked.
        EnergyUtils.addEnergy(EnergyUtils.MAX_ENERGY);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(HomeHost.texts(waiting, new ArrayList<>()).containsAll(Arrays.asList(
                game.getString(R.string.enough_energy_title), game.getString(R.string.enough_energy_text))));
        waiting.findViewById(R.id.btn_continue).performClick();
        GameFragment question = HomeHost.await(() -> (GameFragment) game.getSupportFragmentManager().findFragmentByTag("TAG_GAME_QUESTION"));

        // Answered right, the next question needs its energy too: with none left, next opens the dialog.
        awaitLoaded(question);
        EditText answer = (EditText) question.getView().findViewById(R.id.edit_text_answer);
        answer.setText("кот");
        question.getView().findViewById(R.id.submit_frame).performClick();
        AnswerDialog right = HomeHost.await(() -> HomeHost.shownLast(question.getChildFragmentManager(), AnswerDialog.class));
        // The energy is emptied after the right answer, so it is gone before Next is pressed.
        EnergyUtils.addEnergy(-EnergyUtils.MAX_ENERGY);
        right.getDialog().findViewById(R.id.button_next_question).performClick();
        // This time the EnergyDialog appears in the activity's own fragment manager, not the level
        // page's.
        HomeHost.await(() -> HomeHost.shownLast(game.getSupportFragmentManager(), EnergyDialog.class));
    }

    /** The game that Home's game button starts in a good mood (Extra open). */
    static GameActivity openGame(HomeActivity home) {
        // A positive mood value lets the game button start GameActivity instead of showing the
        // mood dialog.
        RolloutGate.getInstance().setValue(80);
        home.findViewById(R.id.btn_game).performClick();
        // Takes the intent from the home shadow; the game is then built from that same intent so
        // its extras reach GameActivity.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(GameActivity.class, started).setup().get();
    }

    /** The first level's first question, chosen in the levels list, with its view. */
    static GameFragment firstQuestion(GameActivity game) throws InterruptedException {
        // Uses the first level page and waits for its grid to have cells before clicking position
        // 0.
        GridView grid = (GridView) HomeHost.await(() -> levels(game)).get(0).getView().findViewById(R.id.gridview);
        HomeHost.await(() -> grid.getChildCount() > 0 ? true : null);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        // The question is added to the activity's manager under TAG_GAME_QUESTION.
        GameFragment question = HomeHost.await(() -> (GameFragment) game.getSupportFragmentManager().findFragmentByTag("TAG_GAME_QUESTION"));
        awaitLoaded(question);
        return question;
    }

    /** The hints wait for the question itself: its level line shows once it has loaded. */
    static void awaitLoaded(GameFragment question) throws InterruptedException {
        // getView is null before the fragment's view exists; the check then waits until the
        // button_level text is not empty.
        HomeHost.await(() -> question.getView() != null
                && ((TextView) question.getView().findViewById(R.id.button_level)).length() > 0 ? true : null);
    }

    /**
     * How many answer dialogs answerShown has already reported; a call returns a message only once
     * the count rises above it.
     */
    private static int shownAnswers;

    /** The message of the answer dialog shown last, once a new one is there. */
    private static String answerShown(GameFragment question) {
        List<Fragment> dialogs = question.getChildFragmentManager().getFragments();
        int count = 0;
        String message = null;
        // getFragments is treated as possibly null and replaced by an empty list.
        for (Fragment dialog : dialogs == null ? new ArrayList<Fragment>() : dialogs) {
            // Only answer dialogs that still have a Dialog are counted, and the message comes from
            // the last such dialog in list order.
            if (dialog instanceof AnswerDialog && ((AnswerDialog) dialog).getDialog() != null) {
                count++;
                message = ((TextView) ((AnswerDialog) dialog).getDialog().findViewById(R.id.message)).getText().toString();
            }
        }
        // For example, after the wrong answer the count is 1 against 0, so the message is returned
        // and stored as 1; a further poll with count 1 returns null.
        if (count <= shownAnswers) {
            return null;
        }
        shownAnswers = count;
        return message;
    }
}
