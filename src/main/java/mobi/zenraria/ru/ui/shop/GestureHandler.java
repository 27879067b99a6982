/*
 * Gesture callbacks that classify touches on the conversation overlay. Each writes its outcome
 * into the owner's swiping flag and into currentTouch.action: 0 for a horizontal scroll, 1 for a
 * confirmed single tap, 2 for a double tap and 3 for a long press. Double taps and long presses
 * are reported whenever a listener is present, single taps only when handled. The callbacks that
 * set an action rely on ConversationTouchListener having created currentTouch on the preceding
 * press.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.GestureDetector;
import android.view.MotionEvent;

import mobi.zenraria.ru.util.BodyZoneDetector;

class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    final ConversationFragment owner;

    GestureHandler(ConversationFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A gesture counts as horizontal when the x distance exceeds the y distance, so dx 80 and
        // dy 20 is a swipe and equal distances are not.
        int x = (int) Math.abs(e1.getX() - e2.getX());
        int y = (int) Math.abs(e1.getY() - e2.getY());
        owner.swiping = x > y;
        return x > y;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        owner.swiping = true;
        owner.currentTouch.action = 2;

        ConversationListener listener = null;
        if (owner.listenerRef != null) {
            listener = owner.listenerRef.get();
        }
        if (listener != null) {
            listener.onTouchGesture(owner.currentTouch);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Horizontal movement counts as a swipe and is not passed on to the scroller.
        int x = (int) Math.abs(e1.getX() - e2.getX());
        int y = (int) Math.abs(e1.getY() - e2.getY());
        owner.swiping = x > y;
        if (owner.swiping) {
            // Action 0 is the one ConversationTouchListener reports on release.
            owner.currentTouch.action = 0;
        }
        return x > y;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        owner.currentTouch.action = 1;

        if (owner.scroller.getVisibleTopEdgeY() > owner.headPosition) {
            // Scrolled past the head position: the tap is not handled.
            owner.swiping = false;
        }
        else {
            // Within the head area, a tap counts as handled unless BodyZoneDetector classifies it
            // as "unknown".
            owner.swiping = !"unknown".equals(BodyZoneDetector.classifyTouch(owner.currentTouch));
        }

        ConversationListener listener = null;
        if (owner.listenerRef != null) {
            listener = owner.listenerRef.get();
        }
        if (listener != null && owner.swiping) {
            listener.onTouchGesture(owner.currentTouch);
        }

        // Returns whether the tap was treated as handled.
        return owner.swiping;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);

        // Setting swiping keeps the remaining events of this press away from the scroller.
        owner.swiping = true;
        owner.currentTouch.action = 3;

        ConversationListener listener = null;
        if (owner.listenerRef != null) {
            listener = owner.listenerRef.get();
        }
        if (listener != null) {
            listener.onTouchGesture(owner.currentTouch);
        }
    }
}
