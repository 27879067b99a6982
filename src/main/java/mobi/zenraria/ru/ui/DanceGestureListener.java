/*
 * Turns flings on the dance screen into one of four swipe directions. Only a left swipe has an
 * effect, and it asks the activity to donate.
 */
package mobi.zenraria.ru.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DanceGestureListener extends
GestureDetector.SimpleOnGestureListener {
  final DanceActivity activity;

  DanceGestureListener(final DanceActivity danceActivity) {
    activity = danceActivity;
  }

  @Override
  public boolean onDown(final MotionEvent e) {
    // Returning true from onDown is needed, or the detector will not deliver the fling that
    // follows.
    return true;
  }

  @Override
  public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
    try {
      float diffY = e2.getY() - e1.getY();
      float diffX = e2.getX() - e1.getX();
      // The larger axis picks the direction, and both the distance and the velocity on that axis
      // must exceed 100. For example, dx -150 and dy 40 at velocityX -300 counts as a left swipe.
      if (Math.abs(diffX) > Math.abs(diffY)) {
        if ((Math.abs(diffX) > 100.0F) && (Math.abs(velocityX) > 100.0F)) {
          if (diffX > 0) {
            onSwipeRight();
          } else {
            onSwipeLeft();
          }
        }
      } else {
        if ((Math.abs(diffY) > 100.0F) && (Math.abs(velocityY) > 100.0F)) {
          if (diffY > 0) {
            onSwipeDown();
          } else {
            onSwipeUp();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Returns false, so the fling is never reported as consumed.
    return false;
  }

  public void onSwipeRight() {
  }

  public void onSwipeLeft() {
    activity.donate();
  }

  public void onSwipeUp() {
  }

  public void onSwipeDown() {
  }
}
