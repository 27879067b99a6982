/*
 * Callback a host implements to react to a click on a HUD currency item.
 */
package mobi.zenraria.ru.ui.shop;

public interface HudListener {
    public void onCurrencyClicked();
}
