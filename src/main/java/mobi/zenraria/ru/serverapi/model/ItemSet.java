/*
 * Holds a name, a separately set count and a sorted set of download items.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;
import java.util.TreeSet;

// Collection of downloadable items
public class ItemSet implements Serializable {

	/**
	 * TreeSet orders items by DownloadItem.compareTo, that is by priority, so two items with the
	 * same priority count as duplicates and only one is kept.
	 */
	private TreeSet<DownloadItem> items;
	private int count = 0;
	private String name;
		
	public TreeSet<DownloadItem> getItems() {
		return items;
	}
	
	public void setItems(TreeSet<DownloadItem> items) {
		this.items = items;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int mCount) {
		this.count = mCount;
	}
	
	public void setName(String mName) {
		this.name = mName;
	}
	
	public String getName() {
		return name;
	}
}
