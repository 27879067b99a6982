/*
 * Handles leaving the dance screen. It sets backPressed on the activity, logs a cancel analytics
 * event, then finishes the activity, in that order.
 */
package mobi.zenraria.ru.ui;

import android.view.View;

import mobi.zenraria.ru.analytics.AnalyticsEvent;
import mobi.zenraria.ru.analytics.AnalyticsTracker;

class DanceCancelListener implements View.OnClickListener {
  final DanceActivity activity;

  DanceCancelListener(final DanceActivity danceActivity) {
    activity = danceActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void onClick(View v) {
    activity.backPressed = true;
    AnalyticsTracker.getInstance().trackEvent(
        new AnalyticsEvent("dances", "\u0441ancel"));
    activity.finish();
  }
}
