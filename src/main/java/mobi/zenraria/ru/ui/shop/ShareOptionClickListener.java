/*
 * Maps the clicked share button to a code (share_fb 1904, share_vk 1905, share_tw 1906), reports
 * it to the listener, then closes the dialog.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

import mobi.zenraria.game.android.ru.R;

class ShareOptionClickListener implements View.OnClickListener {

    final ShareDialogFragment dialog;

    ShareOptionClickListener(ShareDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Any other view id is reported as 0.
        int option = 0;
        switch (v.getId()) {
            case R.id.share_fb:
                option = 1904;
                break;
            case R.id.share_vk:
                option = 1905;
                break;
            case R.id.share_tw:
                option = 1906;
                break;
        }
        ShareDialogListener listener = dialog.callbackRef != null ? dialog.callbackRef.get() : null;
        if (listener != null) {
            listener.onShareChosen(option);
        }
        // Dismissing also fires onShareDismissed through the dialog fragment's onDismiss.
        dialog.getDialog().dismiss();
    }
}
