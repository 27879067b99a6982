/*
 * Holds one wiki entry: title, page URL, image URL, short text and a paragraph list. It is built
 * from service JSON, passed between components as a Parcelable, and summarized by joining
 * paragraphs.
 */
package mobi.dorvaza.builtin.wiki;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WikiData implements Parcelable {

	public final String title, url, image, text;
	public final List<String> content = new ArrayList<String>();
	
	public WikiData(String title, String url, String text, String image) {
		this.title = title;
		this.url = url;
		this.text = text;
		this.image = image;
	}
	
	/**
	 * Reads fields in the order writeToParcel writes them; changing one order without the other
	 * mixes up the fields.
	 */
	public WikiData(Parcel parcel) {
		title = parcel.readString();
		url = parcel.readString();
		image = parcel.readString();
		text = parcel.readString();
		
		parcel.readList(content, getClass().getClassLoader());
	}

	public String summarize(int maxLength) {
		return summarizeFrom(maxLength, 0);
	}
	
	/**
	 * Joins paragraphs from index from with blank lines and stops once the length reaches
	 * maxLength, keeping whole paragraphs; a maxLength of 0 or less means no limit. Example:
	 * paragraphs of 150 and 120 characters with maxLength 200 give 150 + 2 + 120 = 272 characters.
	 */
	public String summarizeFrom(int maxLength, int from) {
		StringBuilder result = new StringBuilder();
		for (int i=from; i<content.size(); i++) {
			String line = content.get(i);
			if (result.length() > 0) result.append("\n\n");
			result.append(line);
			if (maxLength > 0 && result.length() >= maxLength) break;
		}
		return result.toString();
	}
	
	public static WikiData fromJson(JSONObject json) 
		throws JSONException {
		// Every key is required; a missing one makes getString or getJSONArray throw
		// JSONException.
		String title = json.getString("title");
		String image = json.getString("image");
		String url = json.getString("url");
		String text = json.getString("text");
		WikiData data = new WikiData(title, url, text, image);
		// заполняем массив подробного описания сущности
		JSONArray array = json.getJSONArray("content");
		for (int i=0; i<array.length(); i++) {
			String str = array.getString(i);
			data.content.add(str);
		}		
		return data;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(image);
		dest.writeString(text);
		
		dest.writeList(content);
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash use only the title, so entries with the same title count as equal.
		if (this==o) return true;
		if (!(o instanceof WikiData)) return false;
		WikiData other = (WikiData) o;
		if (title != null ? !title.equals(other.title) : other.title != null) return false;
		return true;
	}

	@Override
	public int hashCode() {
		return title != null ? title.hashCode() : 0;
	}
	
	public static final Parcelable.Creator<WikiData> CREATOR = new WikiDataCreator();
}
