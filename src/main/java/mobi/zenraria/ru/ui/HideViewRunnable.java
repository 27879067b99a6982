/*
 * Runnable that hides the startup activity's progress view with GONE, so the view also stops
 * taking layout space. ShowViewRunnable reverses this.
 */
package mobi.zenraria.ru.ui;

import android.view.View;

class HideViewRunnable implements Runnable {
  final StartupActivity activity;

  HideViewRunnable(final StartupActivity startupActivity) {
    activity = startupActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void run() {
    activity.progressView.setVisibility(View.GONE);
  }
}
