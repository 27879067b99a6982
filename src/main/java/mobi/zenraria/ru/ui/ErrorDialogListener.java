package mobi.zenraria.ru.ui;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.ui.shop.DismissListener;

/**
 * Kills the application on any dismissal of the error dialog; the flag is ignored.
 */
class ErrorDialogListener implements DismissListener {
  final BaseActivity activity;

  /**
   * @param baseActivity A parent activity for this listener
   */
  ErrorDialogListener(final BaseActivity baseActivity) {
    activity = baseActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void onDialogDismissed(final boolean isSelected) {
    AssistantApplication.killApp(); // the application is closed in any case
  }
}
