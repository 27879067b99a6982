/*
 * Drives the tutorial pager's auto-advance: message 1 moves smoothly to the page after arg1, and
 * message 0 only cancels whatever is queued.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.Handler;
import android.os.Message;

class AutoPageHandler extends Handler {

    final StartupFragment fragment;

    AutoPageHandler(StartupFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        if (message.what == 1) {
            // Wraps to page 0 when arg1 equals the adapter count; otherwise, for example, arg1 3
            // goes to page 4.
            int pageNumber = message.arg1 == this.fragment.pagerAdapter.getCount() ? 0 : message.arg1 + 1;
            this.fragment.pager.setCurrentItem(pageNumber, true);
            // Drops queued messages so no stale advance fires; PageChangeListener queues the next
            // one when scrolling goes idle.
            this.removeCallbacksAndMessages(null);
        } else {
            this.removeCallbacksAndMessages(null);
        }
    }
}
