/*
 * Plain holder for a label and a count; only the count can be read back.
 */
package mobi.zenraria.ru.serverapi.model;

public class Badge {

	private String label;
	private int count;
	
	public void setLabel(String mLabel) {
		this.label = mLabel;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int mCount) {
		this.count = mCount;
	}
}
