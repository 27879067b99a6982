/*
 * Callback told that something was toggled, along with whether it is now hidden.
 */
package mobi.zenraria.ru.ui.shop;

public interface ToggleListener {
    void onToggled(boolean hidden);
}
