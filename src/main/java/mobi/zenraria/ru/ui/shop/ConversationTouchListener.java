/*
 * Touch handler for the conversation overlay. Each event goes first to the gesture detector, whose
 * GestureHandler callbacks may set swiping and currentTouch.action, and it is forwarded to the
 * scroller only when no swipe is in progress. The handler also records where a touch starts and
 * ends in currentTouch and reports swipes on release.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.MotionEvent;
import android.view.View;

import mobi.zenraria.ru.util.TouchEvent;

class ConversationTouchListener implements View.OnTouchListener {
    final ConversationFragment owner;

    ConversationTouchListener(ConversationFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs first so that swiping reflects this event before the forwarding decision is made.
        owner.gestureDetector.onTouchEvent(event);
        if (!owner.swiping) {
            // An IllegalArgumentException from the scroller is swallowed, so a bad event only
            // skips scrolling.
            try {
                owner.scroller.dispatchTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!owner.scroller.isScrolling()) {
                        owner.onScrollPosition(owner.scroller.getVisibleTopEdgeY());
                    }
                }
            }
            catch (IllegalArgumentException ignore) {}
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new TouchEvent is created for each press, and the UP case relies on it
                // existing.
                owner.currentTouch = new TouchEvent(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                owner.currentTouch.refX = event.getX();
                owner.currentTouch.refY = event.getY();

                ConversationListener listener = null;
                if (owner.listenerRef != null) {
                    listener = owner.listenerRef.get();
                }

                if (listener != null) {
                    // On release only action 0, which GestureHandler sets for a horizontal scroll,
                    // is reported here; GestureHandler reports the other actions itself.
                    switch (owner.currentTouch.action) {
                        case 0:
                            listener.onTouchGesture(owner.currentTouch);
                            break;
                    }
                }

                break;
        }

        // Returning true keeps the overlay receiving the rest of the gesture.
        return true;
    }
}
