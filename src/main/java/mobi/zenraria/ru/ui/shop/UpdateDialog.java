/*
 * DialogFragment that asks whether to install an update and reports the choice to UpdateCallbacks,
 * which it holds through a weak reference. newInstance stores the critical flag both in a field
 * and in the arguments, and makes the dialog non-cancelable when it is critical. onCreateDialog
 * reads the flag back, picks the message and the negative label by it, and wires both buttons to
 * UpdateClickListener, which calls answer. A back-press cancel, possible only when not critical,
 * also answers as declined.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;

/**
 * Offers the update that the config names; a critical update can't be dismissed by back.
 */
public class UpdateDialog extends DialogFragment {
    /**
     * The reference is set only in newInstance, so a dialog re-created by the system has none, and
     * its answers are dropped.
     */
    WeakReference<UpdateCallbacks> callbacksRef;
    boolean isCritical;

    public static UpdateDialog newInstance(UpdateCallbacks callbacks, boolean isCritical) {
        UpdateDialog dialog = new UpdateDialog();
        dialog.callbacksRef = new WeakReference<UpdateCallbacks>(callbacks);
        dialog.isCritical = isCritical;
        Bundle args = new Bundle();
        args.putBoolean("isCritical", isCritical);
        dialog.setArguments(args);
        dialog.setCancelable(!isCritical);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments survive fragment re-creation while the field does not, so they are read first
        // and the field is only the fallback.
        if (getArguments() != null) {
            isCritical = getArguments().getBoolean("isCritical", isCritical);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.update_dialog_title);
        builder.setMessage(isCritical ? R.string.update_dialog_message_critical : R.string.update_dialog_message);
        UpdateClickListener listener = new UpdateClickListener(this);
        builder.setPositiveButton(R.string.update_dialog_update, listener);
        builder.setNegativeButton(isCritical ? R.string.update_dialog_exit : R.string.update_dialog_later, listener);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        answer(false);
    }

    void answer(boolean accepted) {
        // A null reference or a collected host means no callback is told.
        UpdateCallbacks callbacks = callbacksRef != null ? callbacksRef.get() : null;
        if (callbacks != null) {
            if (accepted) {
                callbacks.onUpdateAccepted(isCritical);
            } else {
                callbacks.onUpdateCancelled(isCritical);
            }
        }
    }
}
