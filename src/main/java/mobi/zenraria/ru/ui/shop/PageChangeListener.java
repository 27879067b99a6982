/*
 * Keeps the page indicator in step with the pager and restarts or cancels the tutorial
 * auto-advance as the user scrolls.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.Message;
import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final StartupFragment fragment;

    PageChangeListener(StartupFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override

    public void onPageSelected(int position)
    {
        // The adapter repeats the icons many times, so the modulo maps the virtual position to the
        // real page; with five icons, position 7 shows indicator page 2.
        this.fragment.pageIndicator.setPage(position % StartupFragment.tutorialIcons.length);
    }

    @Override

    public void onPageScrollStateChanged(int state)
    {
        // State 0 is idle, so an advance from the current page is queued for 10 seconds later; any
        // other state sends message 0, which clears pending advances while the pager is dragged or
        // settling.
        if (state == 0) {
            Message pageSelectMessage = Message.obtain(this.fragment.pageHandler, 1, this.fragment.pager.getCurrentItem(), 0);
            this.fragment.pageHandler.sendMessageDelayed(pageSelectMessage, 10000);
            return;
        }
        Message.obtain(this.fragment.pageHandler, 0).sendToTarget();
    }
}
