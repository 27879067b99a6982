/*
 * Builds the account dialog, setting up its input field and two buttons from a state passed
 * through the fragment arguments. newInstance stores the title, state and code in a Bundle, and
 * onCreateDialog reads them back. Each button is wired to a listener that calls into the hosting
 * activity and then dismisses the dialog. Cancelling the dialog also finishes the hosting
 * activity.
 */
package mobi.zenraria.ru.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import mobi.zenraria.game.android.ru.R;

public class AccountDialogFragment extends android.support.v4.app.DialogFragment {
  /**
   * The hint parameter is stored under the "code" key. In state 1 it becomes the input's prefilled
   * text, not its hint.
   */
  public static AccountDialogFragment newInstance(final int state, final String title, final String hint) {
    AccountDialogFragment frag = new AccountDialogFragment();
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putInt("state", state);
    args.putString("code", hint);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    super.onCancel(dialog);
    // Finishing the activity here means backing out of the dialog also closes the screen behind
    // it.
    getActivity().finish();
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    String title = getArguments().getString("title");
    int state = getArguments().getInt("state");
    String code = getArguments().getString("code");

    // The view is inflated with a null parent because the AlertDialog supplies its own container
    // through setView.
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_account, null, false);

    EditText input = (EditText) view.findViewById(R.id.edit_email);
    Button btnLeft = (Button) view.findViewById(R.id.btn_left);
    Button btnRight = (Button) view.findViewById(R.id.btn_right);

    // State 0 sets up email entry with connect and restore buttons, and state 1 sets up code
    // confirmation with confirm and cancel. Any other value leaves the layout's input and buttons
    // without text, hints or click listeners.
    switch (state) {
      case 0:
        input.setHint(R.string.preference_account_email);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        btnLeft.setText(R.string.preference_account_connect);
        btnLeft.setBackgroundResource(R.drawable.btn_popup_blue_selector);
        btnLeft.setOnClickListener(new ConnectClickListener(this, input));
        btnRight.setText(R.string.preference_account_restore);
        btnRight.setBackgroundResource(R.drawable.btn_popup_blue_selector);
        btnRight.setOnClickListener(new RestoreClickListener(this, input));
        break;
      case 1:
        input.setHint(R.string.preference_account_code_confirm);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(code);
        // Places the cursor after the prefilled code. A null code leaves the field empty, so the
        // selection is 0.
        input.setSelection(input.getText().length());
        btnLeft.setText(R.string.preference_account_confirm);
        btnLeft.setBackgroundResource(R.drawable.btn_popup_blue_selector);
        btnLeft.setOnClickListener(new ConfirmClickListener(this, input));
        btnRight.setText(R.string.preference_account_cancel);
        btnRight.setBackgroundResource(R.drawable.btn_popup_grey_selector);
        btnRight.setOnClickListener(new CancelClickListener(this));
        break;
      default:
        break;
    }

    AlertDialog dialog =
        new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setView(view)
        .create();
    // Asks for the soft keyboard to show when the dialog window gets focus, so typing can start at
    // once.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    return dialog;
  }
}
