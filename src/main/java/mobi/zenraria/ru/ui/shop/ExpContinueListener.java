/*
 * Continue button handler for ExpDialog; it only dismisses the dialog and makes no callback.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class ExpContinueListener implements View.OnClickListener {

    final ExpDialog dialog;

    ExpContinueListener(ExpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
