/*
 * Receives the chosen share code, or notice that the share dialog closed.
 */
package mobi.zenraria.ru.ui.shop;

public interface ShareDialogListener {
    void onShareChosen(int option);

    void onShareDismissed();
}
