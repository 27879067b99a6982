/*
 * Callback for the mood dialog's gift button, receiving the dialog so the receiver can close it or
 * act on it.
 */
package mobi.zenraria.ru.ui.shop;

import android.support.v4.app.DialogFragment;

public interface MoodDialogListener {
	void onGiftClicked(DialogFragment dialog);
}
