/*
 * Routes the OK button to the secondary action of the owner dialog's listener, which the dialog
 * holds weakly.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.DialogInterface;

/**
 * The dialog's OK button: the owner's listener gets its secondary action.
 */
class OkClickListener implements DialogInterface.OnClickListener {

    final UpgradeFailedDialog owner;

    OkClickListener(UpgradeFailedDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The reference or its listener may be gone; the click then does nothing.
        ItemActionListener listener = owner.listenerRef != null ? owner.listenerRef.get() : null;
        if (listener != null) {
            listener.onSecondaryAction();
        }
    }
}
