/*
 * Handles the connect button by passing the typed text to the activity's linkEmail and then
 * dismissing the dialog. The host must be an AccountActivity, or the cast throws.
 */
package mobi.zenraria.ru.ui;

import android.view.View;
import android.widget.EditText;

class ConnectClickListener implements View.OnClickListener {
  final AccountDialogFragment fragment;
  final EditText input;

  ConnectClickListener(final AccountDialogFragment afragment, final EditText ainput) {
    fragment = afragment;
    input = ainput;
  }

  @Override
  public void onClick(final View v) {
    ((AccountActivity) fragment.getActivity()).linkEmail(input.getText().toString());
    fragment.dismiss();
  }
}
