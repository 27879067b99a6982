package mobi.zenraria.ru.ui;

import android.view.MotionEvent;
import android.view.View;

    /**
     * Forwards every touch on the view to the activity's gesture detector. The detector's result
     * decides whether the touch counts as consumed.
     */
    class DanceTouchListener implements View.OnTouchListener {
  final DanceActivity activity;

  DanceTouchListener(final DanceActivity danceActivity) {
    activity = danceActivity;
  }

  /** {@inheritDoc} */
  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
      return activity.gestureDetector.onTouchEvent(event);
  }
}
