/*
 * Click handler that dismisses the dialog of the given share dialog fragment; getDialog() must be
 * non-null at click time, so it belongs only on views of a shown dialog.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final ShareDialogFragment dialog;

    DismissClickListener(ShareDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.getDialog().dismiss();
    }
}
