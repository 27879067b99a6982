/*
 * Tells the owner that a photo popup has been dismissed.
 */
package mobi.zenraria.ru.ui.shop;

public interface PhotoDialogListener {

    void onDismissed();

}
