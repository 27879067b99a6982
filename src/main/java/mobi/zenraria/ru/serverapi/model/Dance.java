/*
 * Catalog entry with layout row and column counts, image URLs, text fields and a list of price
 * tiers. It also has static helpers that move tier lists to and from a JSON array string. Its id
 * is not stored: it is computed from the title, and setAlias writes the title, so setAlias also
 * changes getId. tiersToJson and tiersFromJson are meant to round-trip, with each tier becoming an
 * object with spPrice and energy keys.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dance extends BaseItem implements Serializable, ITool {

	private String sku;
	private String name;
	private String imageUrl;
	private String iconUrl;
	private String bannerUrl;
	private String badgeText;
	private String footerText;
	private int rowCount;
	private int colCount;
	private int orderIndex;

	private ArrayList<PriceTier> tiers = new ArrayList<>();

	public int getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	public int getColCount() {
		return colCount;
	}

	public void setColCount(int colCount) {
		this.colCount = colCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	@Override
	public int getId() {
		// Replaces the stored id with the title's hashCode, so two entries with the same title
		// share an id; a null title throws NullPointerException here.
		return title.hashCode();
	}

	/** The alias is the title, which the id is derived from. */
	@Override
	public String getAlias() {
		return title;
	}

	public void setAlias(String alias) {
		this.title = alias;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getBadgeText() {
		return badgeText;
	}

	public void setBadgeText(String badgeText) {
		this.badgeText = badgeText;
	}

	public String getFooterText() {
		return footerText;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;
	}

	@Override
	public String getDisplayName() {
		return name;
	}

	/**
	 * Builds one {spPrice, energy} object per tier, so a single tier of 10 and 5 gives
	 * [{"spPrice":10,"energy":5}]; a put failure is only logged, and the partial object is still
	 * added.
	 */
	public static String tiersToJson(ArrayList<PriceTier> tiers) {
		JSONArray tiersJson = new JSONArray();
		for (PriceTier tier : tiers) {
			JSONObject o = new JSONObject();
			try {
				o.put("spPrice", tier.getSpPrice());
				o.put("energy", tier.getEnergy());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tiersJson.put(o);
		}
		return tiersJson.toString();
	}

	public static ArrayList<PriceTier> tiersFromJson(String json) {
		ArrayList<PriceTier> tiers = new ArrayList<>();
		try {
			// Malformed input or a missing key stops parsing at that point, and tiers read before
			// the error are still returned, so an empty list can mean nothing was parsed.
			JSONArray tiersJson = new JSONArray(json);
			int n = tiersJson.length();
			for (int i = 0; i < n; i++) {
				PriceTier tier = new PriceTier();
				JSONObject o = tiersJson.getJSONObject(i);
				tier.setSpPrice(o.getInt("spPrice"));
				tier.setEnergy(o.getInt("energy"));
				tiers.add(tier);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tiers;
	}

	public ArrayList<PriceTier> getTiers() {
		return tiers;
	}

	public void setTiers(ArrayList<PriceTier> tiers) {
		this.tiers = tiers;
	}

	public void addTier(PriceTier tier) {
		this.tiers.add(tier);
	}
}
