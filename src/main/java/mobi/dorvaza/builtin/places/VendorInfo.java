/*
 * Immutable record of a vendor's phone number, website, link and rating, filled from a JSON object
 * by fromJson.
 */
package mobi.dorvaza.builtin.places;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorInfo {
    public final String phoneNumber;
    public final String website;
    public final String url;
    public final float rating;

    public VendorInfo(String phoneNumber, String website, String url, float rating) {
        this.phoneNumber = phoneNumber;
        this.website = website;
        this.url = url;
        this.rating = rating;
    }

    /**
     * Every key is optional: a missing string key gives null and a missing rating gives 0. For
     * example, {"rating":4.5} yields three nulls and a rating of 4.5f.
     */
    public static VendorInfo fromJson(JSONObject json) throws JSONException {
        String phoneNumber = !json.has("international_phone_number") ? null : json.getString("international_phone_number");
        String website = !json.has("website") ? null : json.getString("website");
        String googleMap = !json.has("url") ? null : json.getString("url");
        float rating = !json.has("rating") ? 0 : (float) json.getDouble("rating");

        return new VendorInfo(phoneNumber, website, googleMap, rating);
    }
}
