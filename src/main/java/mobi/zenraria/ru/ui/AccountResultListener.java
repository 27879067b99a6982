/*
 * Handles a dismissed account dialog. A true flag reopens the result dialog in state 0 with no
 * code, and false finishes the activity.
 */
package mobi.zenraria.ru.ui;

import mobi.zenraria.ru.ui.shop.DismissListener;

class AccountResultListener implements DismissListener {
  final AccountActivity activity;

  AccountResultListener(final AccountActivity accountActivity) {
    activity = accountActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void onDialogDismissed(final boolean create) {
    if (create) {
      activity.showResultDialog(0, null);
    } else {
      activity.finish();
    }
  }
}
