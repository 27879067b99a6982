/*
 * Click handler that turns tutorial mode off and then hides the activity's fragment stack, in that
 * order.
 */
package mobi.zenraria.ru.ui;

import android.view.View;

class HomeClickListener implements View.OnClickListener {
  final HomeActivity activity;

  HomeClickListener(final HomeActivity homeActivity) {
    activity = homeActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void onClick(final View v) {
    activity.setTutorialMode(false);
    activity.hideFragmentStack();
  }
}
