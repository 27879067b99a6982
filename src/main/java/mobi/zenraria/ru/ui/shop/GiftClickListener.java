/*
 * Click handler for the mood dialog's gift button that hands the dialog to its listener, or does
 * nothing if none was given; it does not dismiss the dialog.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class GiftClickListener implements View.OnClickListener {
	final MoodDialogFragment dialog;

	GiftClickListener(MoodDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.listener != null) {
			dialog.listener.onGiftClicked(dialog);
		}
	}
}
