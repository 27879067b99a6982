/*
 * Handles the confirm button by passing the typed text to the activity's restoreAccount and then
 * dismissing the dialog. The host must be an AccountActivity, or the cast throws
 * ClassCastException.
 */
package mobi.zenraria.ru.ui;

import android.view.View;
import android.widget.EditText;

class ConfirmClickListener implements View.OnClickListener {
  final AccountDialogFragment fragment;
  final EditText input;

  ConfirmClickListener(final AccountDialogFragment afragment, final EditText ainput) {
    fragment = afragment;
    input = ainput;
  }

  @Override
  public void onClick(final View v) {
    ((AccountActivity) fragment.getActivity()).restoreAccount(input.getText().toString());
    fragment.dismiss();
  }
}
