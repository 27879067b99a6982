package mobi.zenraria.ru.question;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.p;
import android.support.v4.app.z;

import mobi.zenraria.ru.database.GameLevelTable;
import mobi.zenraria.ru.ui.shop.GameLevelFragment;

public class LevelPagerAdapter extends z {

    private Cursor cursor;

    public LevelPagerAdapter(p fm) {
        super(fm);
    }

    /**
     * Moves the shared cursor to position before reading, so each call changes the cursor's
     * position.
     */
    @Override
    public Fragment a(int position) {
        // A null cursor yields no fragment, and b reports 0 in that case.
        if (cursor == null) return null;
        cursor.moveToPosition(position);
        return GameLevelFragment.newInstance(GameLevelTable.fromCursor(cursor));
    }

    @Override
    public int b() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public void changeCursor(Cursor cursor) {
        // Passing the same cursor again does nothing; only a different cursor leads to c.
        if (this.cursor != cursor) {
            this.cursor = cursor;
            c();
        }
    }
}
