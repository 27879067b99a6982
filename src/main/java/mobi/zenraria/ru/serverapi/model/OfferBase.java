/*
 * Serializable holder for a list of Quota entries, which TimedOffer extends with a time window.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OfferBase implements Serializable {

	private ArrayList<Quota> items;

	public ArrayList<Quota> getItems() {
		return items;
	}

	public void setItems(ArrayList<Quota> items) {
		this.items = items;
	}
}
