/*
 * Click handler that asks the dance activity to donate. It holds no state beyond the activity
 * reference.
 */
package mobi.zenraria.ru.ui;

import android.view.View;

class DanceActionListener implements View.OnClickListener {
  final DanceActivity activity;

  DanceActionListener(final DanceActivity danceActivity) {
    activity = danceActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void onClick(View v) {
    activity.donate();
  }
}
