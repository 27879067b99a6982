/*
 * Reward subclass with a position that keeps its quota list in its own field by overriding
 * getItems and setItems.
 */
package mobi.zenraria.ru.serverapi.model;

import java.util.ArrayList;

public class Section extends Reward {

	private int position;
	private ArrayList<Quota> items2;
	
	public void setPosition(int mPosition) {
		this.position = mPosition;
	}
	
	@Override
	public ArrayList<Quota> getItems() {
		return items2;
	}
	
	@Override
	public void setItems(ArrayList<Quota> mItems) {
		this.items2 = mItems;
	}
}
