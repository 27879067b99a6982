package mobi.zenraria.ru.ui;

import mobi.zenraria.ru.ui.shop.SettingsFragment;
import mobi.zenraria.ru.ui.views.TriggerCallback;
import mobi.zenraria.ru.util.Logger;

/**
 * On trigger, resets the activity's settings state if the settings fragment exists and its list is
 * empty. It then writes a log line and queues a DISABLED state on the activity's handler.
 */
class HomeDrawerOpenedListener implements TriggerCallback {
  final HomeActivity activity;

  HomeDrawerOpenedListener(final HomeActivity homeActivity) {
    activity = homeActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void onTrigger() {
    SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS_FRAGMENT");
    if (fragment != null && fragment.isListEmpty()) {
      activity.resetSettingsState();
    }
    Logger.log(4194304,
        "onDrawerOpened  send " + HomeState.DISABLED + " handler " + activity.stateHandler + "    " + activity);
    // DISABLED is sent whether or not the reset ran.
    activity.stateHandler.obtainMessage(0, HomeState.DISABLED).sendToTarget();
  }
}
