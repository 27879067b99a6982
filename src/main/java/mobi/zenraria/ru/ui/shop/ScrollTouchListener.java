/*
 * Reports the scroller's top edge to the owner when a touch is released and scrolling has stopped.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {
    final ConversationFragment owner;

    ScrollTouchListener(ConversationFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!owner.scroller.isScrolling()) {
                owner.onScrollPosition(owner.scroller.getVisibleTopEdgeY());
            }
        }

        // Returning false leaves the event to the scroller's own scrolling.
        return false;
    }
}
