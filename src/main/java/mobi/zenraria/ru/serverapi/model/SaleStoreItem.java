/*
 * Store item with sale text, a score, an animation type and numbered variants. It packs the sale
 * fields, together with energy and items available, into its extra JSON string and unpacks them
 * again.
 */
package mobi.zenraria.ru.serverapi.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleStoreItem extends StoreItem implements Serializable {

	private String saleText;
	private int score;
	
	private ArrayList<NumberedItem> variants;
	private String animationType;
	
	public void setSaleText(String mSaleText) {
		this.saleText = mSaleText;
	}
	
	public void setScore(int mScore) {
		this.score = mScore;
	}
	
	@Override
	public String getExtraJson() {
		
		JSONObject j = new JSONObject();
		
		try {
			j.put("mSaleText", this.saleText);
			j.put("mScore", this.score);
			j.put("mEnergy", this.energy);
			j.put("mItemsAvailable", this.itemsAvailable);
			j.put("mAnimationType", this.animationType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return j.toString();
	}
	
	@Override
	public void setExtraJson(String mExtraJson) {
		
		// Null or empty input leaves all fields untouched; missing keys read as "" or 0 through
		// optString and optInt, and invalid JSON is only logged.
		if (!TextUtils.isEmpty(mExtraJson)) {
			
			try {
				
				JSONObject j = new JSONObject(mExtraJson);
				
				saleText = j.optString("mSaleText");
				score = j.optInt("mScore");
				energy = j.optInt("mEnergy");
				itemsAvailable = j.optInt("mItemsAvailable");
				animationType = j.optString("mAnimationType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setVariants(ArrayList<NumberedItem> mVariants) {
		this.variants = mVariants;
	}
	
	public ArrayList<NumberedItem> getVariants() {
		return variants;
	}
	
	public void setAnimationType(String mAnimationType) {
		this.animationType = mAnimationType;
	}
	
	public String getAnimationType() {
		return animationType;
	}
}
