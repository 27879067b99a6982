package mobi.zenraria.ru.question;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import mobi.zenraria.ru.database.GameLevelTable;
import mobi.zenraria.ru.ui.shop.GameLevelFragment;

public class LevelPagerAdapter extends FragmentStatePagerAdapter {

    private Cursor cursor;

    public LevelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Moves the shared cursor to position before reading, so each call changes the cursor's
     * position.
     */
    @Override
    public Fragment getItem(int position) {
        // A null cursor yields no fragment, and getCount reports 0 in that case.
        if (cursor == null) return null;
        cursor.moveToPosition(position);
        return GameLevelFragment.newInstance(GameLevelTable.fromCursor(cursor));
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public void changeCursor(Cursor cursor) {
        // Passing the same cursor again does nothing; only a different cursor leads to notifyDataSetChanged.
        if (this.cursor != cursor) {
            this.cursor = cursor;
            notifyDataSetChanged();
        }
    }
}
