/*
 * Routes a dialog button click to the owning dialog's onCancel, so a click takes the same path as
 * cancelling; which button was pressed is ignored.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

    final UpgradeFailedDialog owner;

    DialogCancelListener(UpgradeFailedDialog owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        owner.onCancel(dialog);
    }
}
