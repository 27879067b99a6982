/*
 * Callback that receives the pack id when a gift-pack row's action button is pressed.
 */
package mobi.zenraria.ru.ui.shop;

public interface GiftPackListener {
	void onTabSelected(String id);
}
