/*
 * When dismissed, collapses the settings fragment if one exists, writes a log line, and posts a
 * state to the activity's handler. It sends DISABLED while settings are disabled and DIALOG
 * otherwise.
 */
package mobi.zenraria.ru.ui;

import mobi.zenraria.ru.ui.views.DismissCallback;
import mobi.zenraria.ru.util.Logger;

class HomeDrawerClosedListener implements DismissCallback {
  final HomeActivity activity;

  HomeDrawerClosedListener(final HomeActivity homeActivity) {
    activity = homeActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void onDismiss() {
    if (activity.settingsFragment != null) {
      activity.settingsFragment.collapseAll();
    }
    Logger.log(4194304, "onDrawerClosed  send " + HomeState.DIALOG + " handler " + activity.stateHandler + "    " + activity);
    // The message is queued with what 0, so the state change runs later on the handler's thread
    // rather than inside this callback.
    activity.stateHandler.obtainMessage(0, activity.settingsDisabled ? HomeState.DISABLED : HomeState.DIALOG).sendToTarget();
  }
}
