/*
 * Callbacks from MainButtonsFragment: one per button press and one after the button bar's
 * background is refreshed.
 */
package mobi.zenraria.ru.ui.shop;

public interface MainButtonsListener {
	void onMicPressed();
	void onShopPressed();
	void onGiftsPressed();
	void onWalletPressed();
	void onFunPressed();
	void onButtonsChanged();
}
