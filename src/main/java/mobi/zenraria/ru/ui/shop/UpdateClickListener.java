package mobi.zenraria.ru.ui.shop;

import android.content.DialogInterface;

/**
 * The update dialog's buttons: the positive one accepts the update, the other declines it.
 */
class UpdateClickListener implements DialogInterface.OnClickListener {

    final UpdateDialog dialog;

    UpdateClickListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Only the positive button accepts; the negative one (later or exit) declines.
        dialog.answer(which == DialogInterface.BUTTON_POSITIVE);
    }
}
