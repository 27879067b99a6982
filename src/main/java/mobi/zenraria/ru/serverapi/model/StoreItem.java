/*
 * Store item model with catalog fields: name, description, thumbnail, category, prices, sale state
 * flags and in-app purchase data. It also has a static field reader for a streaming Gson
 * JsonReader. A caller walking an item object passes each property name to readField, which
 * consumes the value for a known name and returns true. JSON nulls become null strings or 0 ints.
 */
package mobi.zenraria.ru.serverapi.model;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Serializable;

public class StoreItem extends BaseItem implements Serializable {

	/**
	 * Category codes set by readField from the "cat" strings voice, suite, gift, pack and
	 * interact; CATEGORY_NOTHING stays when no category arrives or the category is unknown.
	 */
	public final static int CATEGORY_VOICE = 0;
	public final static int CATEGORY_SUITE = 1;
	public final static int CATEGORY_GIFT = 2;
	public final static int CATEGORY_PACK = 3;
	public final static int CATEGORY_INTERACT = 4;
	public final static int CATEGORY_NOTHING = -1;


	protected String configVersion;
	/**
	 * Protected so that subclasses such as SaleStoreItem can pack these values into their extra
	 * JSON.
	 */
	protected int itemsAvailable;
	protected int energy;
	protected int sortOrder;

	private String alias;
	private int inAppId;
	private String name;
	private String description;
	private String thumb;
	private String details;
	private int category = CATEGORY_NOTHING;
	private int price;
	/**
	 * Set from the "states" array: 1 for SALE, 2 for NEW, and 0 when neither appears.
	 */
	private int state = 0;
	private boolean hit;
	private boolean special;
	private int priceOld;
	private boolean purchased;
	private String productId;
	private String inAppMethod;

	/**
	 * Free-form extra data; subclasses override its getter and setter to give it their own format.
	 */
	protected String extraJson;
	private String parentAlias;
	private int exp;
	private String inappPrice;
	private String label;

	@Override
	public String getDisplayName() {
		return name;
	}

	public String getConfigVersion() {
		return configVersion;
	}

	public void setConfigVersion(String mConfigVersion) {
		this.configVersion = mConfigVersion;
	}

	public void setItemsAvailable(int mItemsAvailable) {
		this.itemsAvailable = mItemsAvailable;
	}

	public int getItemsAvailable() {
		return itemsAvailable;
	}

	public int getEnergy() {
		return energy;
	}

	public void setEnergy(int mEnergy) {
		this.energy = mEnergy;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int mSortOrder) {
		this.sortOrder = mSortOrder;
	}

	public boolean isPurchased() {
		return purchased;
	}

	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isHit() {
		return hit;
	}

	public void setHit(boolean hit) {
		this.hit = hit;
	}

	public boolean isSpecial() {
		return special;
	}

	public void setSpecial(boolean special) {
		this.special = special;
	}

	public int getPriceOld() {
		return priceOld;
	}

	public void setPriceOld(int priceOld) {
		this.priceOld = priceOld;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * The headline is stored in the inherited title field, so setHeadline and setTitle overwrite
	 * each other.
	 */
	public String getHeadline() {
		return title;
	}

	public void setHeadline(String headline) {
		this.title = headline;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getInAppMethod() {
		return inAppMethod;
	}

	public void setInAppMethod(String inAppMethod) {
		this.inAppMethod = inAppMethod;
	}

	public void setExtraJson(String extraJson) {
		this.extraJson = extraJson;
	}

	public String getExtraJson() {
		return extraJson;
	}

	public String getParentAlias() {
		return parentAlias;
	}

	public void setParentAlias(String parentAlias) {
		this.parentAlias = parentAlias;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public String getInappPrice() {
		return inappPrice;
	}

	public void setInappPrice(String inappPrice) {
		this.inappPrice = inappPrice;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getInAppId() {
        return inAppId;
    }

	public void setInAppId(int inAppId) {
		this.inAppId = inAppId;
	}

	/**
	 * Call this with the reader positioned on the value of propertyName, after the caller has
	 * already read the name.
	 */
	public static boolean readField(JsonReader reader, String propertyName, StoreItem item) throws IOException {
		if (TextUtils.equals(propertyName, "id")) {
			item.setId(readInt(reader));
		} else if (TextUtils.equals(propertyName, "alias")) {
			item.setAlias(readString(reader));
		} else if (TextUtils.equals(propertyName, "cat")) {
			// An unknown or null category string leaves the previous category unchanged.
			String catStr = readString(reader);
			if (TextUtils.equals(catStr, "voice")) {
				item.setCategory(CATEGORY_VOICE);
			} else if (TextUtils.equals(catStr, "suite")) {
				item.setCategory(CATEGORY_SUITE);
			} else if (TextUtils.equals(catStr, "gift")) {
				item.setCategory(CATEGORY_GIFT);
			} else if (TextUtils.equals(catStr, "pack")) {
				item.setCategory(CATEGORY_PACK);
			} else if (TextUtils.equals(catStr, "interact")) {
				item.setCategory(CATEGORY_INTERACT);
			}
		} else if (TextUtils.equals(propertyName, "thumb")) {
			item.setThumb(readString(reader));
		} else if (TextUtils.equals(propertyName, "energy")) {
			item.setEnergy(readInt(reader));
		} else if (TextUtils.equals(propertyName, "name")) {
			item.setName(readString(reader));
		} else if (TextUtils.equals(propertyName, "desc")) {
			item.setDescription(readString(reader));
		} else if (TextUtils.equals(propertyName, "configVersion")) {
			item.setConfigVersion(readString(reader));
		} else if (TextUtils.equals(propertyName, "price")) {
			item.setPrice(readInt(reader));
		} else if (TextUtils.equals(propertyName, "priceOld")) {
			item.setPriceOld(readInt(reader));
		} else if (TextUtils.equals(propertyName, "states")) {
			// States are applied in array order, and SALE and NEW both write state, so the later
			// one wins: ["SALE","NEW"] gives 2. HIT, SPECIAL and PURCHASED only ever set their
			// flags to true, and unknown strings are ignored.
			reader.beginArray();
			while (reader.hasNext()) {
				String stateStr = reader.nextString();
				if (TextUtils.equals(stateStr, "SALE")) {
					item.setState(1);
				} else if (TextUtils.equals(stateStr, "NEW")) {
					item.setState(2);
				} else if (TextUtils.equals(stateStr, "HIT")) {
					item.setHit(true);
				} else if (TextUtils.equals(stateStr, "SPECIAL")) {
					item.setSpecial(true);
				} else if (TextUtils.equals(stateStr, "PURCHASED")) {
					item.setPurchased(true);
				}
			}
			reader.endArray();
		} else if (TextUtils.equals(propertyName, "inApp")) {
			// Only an object is read; a null or any other value for "inApp" is skipped whole,
			// leaving the in-app fields unchanged.
			if (reader.peek() == JsonToken.BEGIN_OBJECT) {
				reader.beginObject();
				while (reader.hasNext()) {
					String fName = reader.nextName();
					if (TextUtils.equals(fName, "id")) {
						item.setInAppId(readInt(reader));
					} else if (TextUtils.equals(fName, "method")) {
						item.setInAppMethod(readString(reader));
					} else if (TextUtils.equals(fName, "productId")) {
						item.setProductId(readString(reader));
					} else {
						// Unknown keys inside inApp are skipped, so the reader stays aligned for
						// the next name.
						reader.skipValue();
					}
				}
				reader.endObject();
			} else {
				reader.skipValue();
			}
		} else {
			// Nothing is consumed here, so the caller must skip or handle the value of an unknown
			// property itself.
			return false;
		}
		return true;
	}

	/**
	 * Consumes a JSON null and returns null; otherwise it uses nextString, which also accepts a
	 * number and returns its text.
	 */
	private static String readString(JsonReader reader) throws IOException {
		String result = null;
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
		} else {
			result = reader.nextString();
		}
		return result;
	}

	/**
	 * Consumes a JSON null and returns 0; otherwise it uses nextInt, which accepts a numeric
	 * string such as "7" and throws NumberFormatException for a non-integer such as 1.5.
	 */
	private static int readInt(JsonReader reader) throws IOException {
		int result = 0;
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
		} else {
			result = reader.nextInt();
		}
		return result;
	}
}
