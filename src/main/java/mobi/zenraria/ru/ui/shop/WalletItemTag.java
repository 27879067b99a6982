package mobi.zenraria.ru.ui.shop;

/**
 * The tag of each clickable wallet view: the offer's kind (WalletFragment.onClick) and its item.
 */
class WalletItemTag {
	/**
	 * The kind picks the branch in WalletFragment.onClick. The item is the offer, except for kind
	 * 1, where it is the action's label.
	 */
	final int type;
	final Object item;

	WalletItemTag(int type, Object item) {
		this.type = type;
		this.item = item;
	}
}
