/*
 * Store item whose extra JSON is set from an integer and stored as its decimal string.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;

public class NumberedItem extends StoreItem implements Serializable {

	public void setExtraJsonNumber(int mExtraJsonNumber) {
		extraJson = String.valueOf(mExtraJsonNumber);
	}
}
