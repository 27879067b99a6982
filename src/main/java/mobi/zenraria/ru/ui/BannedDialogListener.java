package mobi.zenraria.ru.ui;

import mobi.dorvaza.builtin.messages.MessageIntents;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.ui.shop.DismissListener;

/**
 * Handles the banned dialog: it can open a support e-mail, then always kills the application.
 */
class BannedDialogListener implements DismissListener {
  final BaseActivity activity;

  /**
   * @param baseActivity A parent activity for this listener
   */
  BannedDialogListener(final BaseActivity baseActivity) {
    activity = baseActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void onDialogDismissed(final boolean isSelected) {
    if (isSelected) {
      // The e-mail intent is started before the kill, so it has to be handed off before the
      // process ends.
      activity.startActivity(MessageIntents.createSupportEmailIntent());
    }
    AssistantApplication.killApp(); // the application is closed in any case
  }
}
