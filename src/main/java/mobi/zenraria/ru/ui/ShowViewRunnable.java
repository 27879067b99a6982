/*
 * Runnable that makes the startup activity's progress view visible. HideViewRunnable sets it back
 * to GONE.
 */
package mobi.zenraria.ru.ui;

import android.view.View;

class ShowViewRunnable implements Runnable {
  final StartupActivity activity;

  ShowViewRunnable(final StartupActivity startupActivity) {
    activity = startupActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void run() {
    activity.progressView.setVisibility(View.VISIBLE);
  }
}
