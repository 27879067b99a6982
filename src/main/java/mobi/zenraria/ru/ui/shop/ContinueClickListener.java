/*
 * Click handler for the mood dialog's Continue button that just dismisses the dialog it was built
 * with.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class ContinueClickListener implements View.OnClickListener {
	final MoodDialogFragment dialog;

	ContinueClickListener(MoodDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
