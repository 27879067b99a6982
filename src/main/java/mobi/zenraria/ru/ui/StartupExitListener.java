/*
 * Finishes the startup activity on dismissal and ignores the create flag, so either dialog choice
 * ends the activity.
 */
package mobi.zenraria.ru.ui;

import mobi.zenraria.ru.ui.shop.DismissListener;

class StartupExitListener implements DismissListener {
  final StartupActivity activity;

  StartupExitListener(final StartupActivity startupActivity) {
    activity = startupActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void onDialogDismissed(final boolean create) {
    activity.finish();
  }
}
