/*
 * Records the selected page in GameLevelsFragment.currentPage, so the levels pager can return to
 * it on resume and after reloads; scroll events are ignored.
 */
package mobi.zenraria.ru.ui.shop;

import android.support.v4.view.ViewPager;

class LevelPageListener implements ViewPager.OnPageChangeListener {

    final GameLevelsFragment owner;

    LevelPageListener(GameLevelsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageSelected(int position) {
        owner.currentPage = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
