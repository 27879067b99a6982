/*
 * Alert dialog with a title and message from resources and cancel and OK buttons, each wired to a
 * listener built with this dialog. When the dialog is cancelled, for example by the back key,
 * onCancel calls the ItemActionListener's primary action.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;

public class UpgradeFailedDialog extends DialogFragment {
    /**
     * Set only by newInstance and held weakly, so it may be null or cleared by the time it is
     * used.
     */
    WeakReference<ItemActionListener> listenerRef;

    public static UpgradeFailedDialog newInstance(ItemActionListener listener) {
        UpgradeFailedDialog dialog = new UpgradeFailedDialog();
        dialog.listenerRef = new WeakReference<ItemActionListener>(listener);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_upgrade_failed);
        builder.setMessage(R.string.update_failed_non_market_apps);
        builder.setNegativeButton(R.string.button_cancel, new DialogCancelListener(this));
        builder.setPositiveButton(R.string.button_ok, new OkClickListener(this));

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ItemActionListener listener = null;
        if (listenerRef != null) {
            listener = listenerRef.get();
        }
        if (listener != null) {
            listener.onPrimaryAction();
        }
    }
}
