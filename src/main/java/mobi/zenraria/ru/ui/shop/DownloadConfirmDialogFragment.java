/*
 * Confirmation dialog shown before a download, with a message, a checkbox, a continue button and a
 * cancel button. The factory stores the message and the proceed-on-cancel flag in the arguments,
 * and onCreate reads them back. Button clicks go to two listener classes that read the
 * package-private fields here and report to the weakly held callback. onDestroy drops the
 * callback, so later clicks reach nobody.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.util.TraceLog;

public class DownloadConfirmDialogFragment extends DialogFragment {

    private String message;
    /**
     * Package-private so the cancel listener can pass it to onDeclined.
     */
    boolean proceedOnCancel;

    /**
     * Package-private for the two button listeners. It is kept only in memory, so a dialog
     * restored by the framework has no callback.
     */
    WeakReference<DownloadConfirmCallback> listenerRef;

    public static DownloadConfirmDialogFragment newInstance(DownloadConfirmCallback listener, String message, boolean proceedOnCancel) {
        DownloadConfirmDialogFragment fragment = new DownloadConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("mobi.zenraria.ru.ui.fragments.EXTRA_TEXT", message);
        args.putBoolean("mobi.zenraria.ru.ui.fragments.EXTRA_PROCCED_ON_CANCEL", proceedOnCancel);
        fragment.setArguments(args);
        fragment.listenerRef = new WeakReference<DownloadConfirmCallback>(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceLog.trace(32, new Object[0]);
        super.onCreate(savedInstanceState);

        message = getArguments().getString("mobi.zenraria.ru.ui.fragments.EXTRA_TEXT");
        // Defaults to false when the argument is absent.
        proceedOnCancel = getArguments().getBoolean("mobi.zenraria.ru.ui.fragments.EXTRA_PROCCED_ON_CANCEL", false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent, so the root's layout params from the XML are not applied. The
        // checkbox state is read only when the continue button is clicked.
        View content = getActivity().getLayoutInflater().inflate(R.layout.download_dialog_content, null, false);
        CheckBox checkBox = (CheckBox) content.findViewById(R.id.checkbox);

        builder.setView(content);
        builder.setMessage(message);

        builder.setTitle(R.string.dialog_warning_download_title);

        builder.setPositiveButton(R.string.label_continue, new DownloadConfirmOkListener(this, checkBox));
        builder.setNegativeButton(R.string.button_cancel, new DownloadConfirmCancelListener(this));

        AlertDialog alert = builder.create();
        // Touches outside the dialog do not dismiss it.
        alert.setCanceledOnTouchOutside(false);
        return alert;
    }

    @Override
    public void onDestroy() {
        TraceLog.trace(32, new Object[0]);
        // Clearing and nulling the reference makes any click delivered after destruction a no-op
        // in both listeners.
        if (listenerRef != null) {
            listenerRef.clear();
        }
        listenerRef = null;
        super.onDestroy();
    }
}
