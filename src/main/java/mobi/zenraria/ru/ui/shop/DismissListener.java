/*
 * Callback for ErrorDialog's dismissal; confirmed is true after the positive button.
 */
package mobi.zenraria.ru.ui.shop;

public interface DismissListener {

	public void onDialogDismissed(boolean confirmed);
}
