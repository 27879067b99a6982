/*
 * Callbacks from the wallet fragment: content ready and transactions loaded.
 */
package mobi.zenraria.ru.ui.shop;

public interface WalletHost {
	
	public void onContentReady();

	void onTransactionsLoaded();
	
}
