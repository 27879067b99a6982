/*
 * Fills the level and question tables from a local game server through CacheListTask, then reads
 * them the way the level pager and the question grid of one level do. The server is reached
 * through the version-check preference and the API URL, with no access token, and is stopped as
 * soon as the task returns, so everything after it works on the stored rows alone. Levels come
 * from allLevelsQuery through fromCursor; the questions of one level go through
 * LevelCursorAdapter, whose rows show a number and an open or passed image.
 */
package mobi.zenraria.ru.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.GameLevelTable;
import mobi.zenraria.ru.database.GameQuestionDao;
import mobi.zenraria.ru.server.GameServer;
import mobi.zenraria.ru.task.CacheListTask;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.QueryParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelCursorAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs one QueryParams bundle against the app's ContentResolver; the caller owns the returned
     * cursor and must close it.
     */
    private Cursor query(QueryParams q) {
        return app.getContentResolver().query(q.uri, q.projection, q.selection, q.selectionArgs, q.sortOrder);
    }

    @Test
    public void levelsAndQuestionsAreReadFromTheDatabaseIntoTheAdapters() throws Exception {
        GameServer server = GameServer.start();
        try {
            Prefs.setPreference("versionCheckUrl", server.getConfigUrl());
            AppConfig.getInstance().setApiServerUrl(server.getBaseUrl() + "/api/");
            SessionManager.getInstance().setAccessToken(null);
            // call() runs synchronously on the test thread, so the tables are filled before the
            // finally block stops the server.
            new CacheListTask().call();
        } finally {
            server.stop();
        }

        // What the level pager reads for each page.
        List<GameLevel> levels = new ArrayList<>();
        Cursor levelCursor = query(GameLevelTable.allLevelsQuery());
        while (levelCursor.moveToNext()) {
            levels.add(GameLevelTable.fromCursor(levelCursor));
        }
        levelCursor.close();
        // The server's data has two levels: the first is open, the second locked with an unlock
        // price of 10.
        assertEquals(2, levels.size());
        assertEquals("animals", levels.get(0).getLevelAlias());
        assertTrue(levels.get(0).isOpened());
        assertEquals("Города", levels.get(1).getTitle());
        assertFalse(levels.get(1).isOpened());
        assertEquals(10, levels.get(1).getUnlockPrice());

        // Question 102 is marked answered before the adapter's cursor is queried, so that row
        // carries the answered flag.
        GameQuestionDao.markAnswered(102);
        LevelCursorAdapter adapter = new LevelCursorAdapter(app, query(GameQuestionDao.queryByLevel("animals")), false);
        assertEquals(2, adapter.getCount());
        FrameLayout parent = new FrameLayout(app);
        // The row at position 1 shows the number 2.
        TextView number = adapter.getView(1, null, parent).findViewById(R.id.questionNumber);
        assertEquals("2", number.getText().toString());
        ImageView open = adapter.getView(0, null, parent).findViewById(R.id.qw_image);
        ImageView passed = adapter.getView(1, null, parent).findViewById(R.id.qw_image);
        // Row 0 is unanswered and gets the open drawable, row 1 (question 102) gets the passed
        // one; getCreatedFromResId tells which resource built each drawable.
        assertEquals(R.drawable.bg_btn_game_qw_open, shadowOf(open.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bg_btn_game_qw_passed, shadowOf(passed.getDrawable()).getCreatedFromResId());
        assertEquals(102, adapter.getQuestion(1).getId());
        assertTrue(adapter.getQuestion(1).isAnswered());
    }
}
