/*
 * Abstract base for items with an id, a title and a version; subclasses supply the display name
 * and may override getId.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;

public abstract class BaseItem implements Serializable {

	/**
	 * Default id, meaning no id has been set yet.
	 */
	public static final int ITEM_INVALID = -1;
	
	private int id = ITEM_INVALID;

	protected String title;
	protected int version = -1;

	public abstract String getDisplayName();
	
	public int getId() {
        return id;
    }

	public void setId(int mId) {
		this.id = mId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String mTitle) {
		this.title = mTitle;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int mVersion) {
		this.version = mVersion;
	}
}
