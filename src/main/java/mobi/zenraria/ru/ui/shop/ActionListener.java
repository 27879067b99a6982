/*
 * Callback contract that a confirm/cancel dialog uses to report the user's choice.
 */
package mobi.zenraria.ru.ui.shop;

public interface ActionListener {

    public void onConfirm();

    public void onCancel();

}
