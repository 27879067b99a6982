/*
 * Alert dialog for an error, built from a title, a message, an optional cancel button and a
 * positive label, all kept in the arguments bundle. onCreate copies the arguments into fields, and
 * onCreateDialog builds the alert from those fields. The positive button sets confirmed through
 * PositiveClickListener, and onDismiss then passes confirmed to the weakly held DismissListener.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.util.TraceLog;

public class ErrorDialog extends DialogFragment {

    private static final String ARG_HAS_BUTTON = "arg.has_button";
    private static final String ARG_ERROR_TITLE = "arg.error_title";
    private static final String ARG_ERROR_MESSAGE = "arg.error_message";
    private static final String ARG_POS_LABEL = "arg.pos_label";

    private String title;
    private String message;
    private boolean hasButton;
    private String positiveLabel;

    private WeakReference<DismissListener> listenerRef;
    /**
     * Package-private so PositiveClickListener can set it; it stays false on cancel or any other
     * dismissal.
     */
    boolean confirmed = false;

    /** Rewrites the cancel-button argument; call before the dialog is shown. */
    public void setHasButton(boolean hasButton) {
        // Only onCreate reads this flag into hasButton, so a change made after onCreate has no
        // effect.
        getArguments().putBoolean(ARG_HAS_BUTTON, hasButton);
    }

    public static ErrorDialog newInstance(String title, String message,
                                          boolean hasButton, String positiveLabel) {

        ErrorDialog f = new ErrorDialog();

        Bundle args = new Bundle();
        args.putString(ARG_ERROR_TITLE, title);
        args.putString(ARG_ERROR_MESSAGE, message);
        args.putBoolean(ARG_HAS_BUTTON, hasButton);
        args.putString(ARG_POS_LABEL, positiveLabel);

        f.setArguments(args);
        return f;
    }

    public static ErrorDialog newInstance(String title, String message,
                                          DismissListener l, boolean hasButton) {

        // Uses the default positive label.
        ErrorDialog f = newInstance(title, message, hasButton, null);
        f.listenerRef = new WeakReference<>(l);
        return f;
    }

    public static ErrorDialog newInstance(String title, String message,
                                          DismissListener l) {

        // Variant with only the positive button.
        ErrorDialog f = newInstance(title, message, false, null);
        f.listenerRef = new WeakReference<>(l);
        return f;
    }

    public static ErrorDialog newInstance(String title, String message,
                                          DismissListener l, String posLabel) {

        // Supplying a custom positive label also turns on the cancel button.
        ErrorDialog f = newInstance(title, message, true, posLabel);
        f.listenerRef = new WeakReference<>(l);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        TraceLog.trace(32, new Object[0]);

        super.onCreate(savedInstanceState);

        this.title = getArguments().getString(ARG_ERROR_TITLE);
        this.message = getArguments().getString(ARG_ERROR_MESSAGE);
        this.hasButton = getArguments().getBoolean(ARG_HAS_BUTTON);
        this.positiveLabel = getArguments().getString(ARG_POS_LABEL);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder errorDialog = new AlertDialog.Builder(getActivity());

        // A null or empty title or message is left out of the alert.
        if (!TextUtils.isEmpty(title))
            errorDialog.setTitle(title);
        if (!TextUtils.isEmpty(message))
            errorDialog.setMessage(message);

        // A null or empty label falls back to the label_continue string.
        errorDialog.setPositiveButton(TextUtils.isEmpty(positiveLabel) ? getString(R.string.label_continue) : positiveLabel, new PositiveClickListener(this));

        if (hasButton)
            errorDialog.setNegativeButton(R.string.button_cancel, new NegativeClickListener(this));

        return errorDialog.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (listenerRef != null) {
            DismissListener l = listenerRef.get();
            if (l != null)
                l.onDialogDismissed(confirmed);
        }
        // Cleared so that a later dismissal of this instance cannot notify again.
        listenerRef = null;

    }
}
