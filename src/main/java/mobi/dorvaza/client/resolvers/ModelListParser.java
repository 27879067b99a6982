/*
 * Turns the JSON array held in a token's value into a list of models, with subclasses mapping each
 * JSON object to a model. Each array element must be an object whose entryData string is itself
 * JSON object text, which is parsed in a second step.
 */
package mobi.dorvaza.client.resolvers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import mobi.dorvaza.base.Token;
import mobi.dorvaza.client.model.RemoteModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ModelListParser<T extends RemoteModel> implements TokenParser {
	
	@Override
	public Object parse(Token token) {
		return parseTokenList(token);
	}
	
	public List<T> parseJsonArray(String json) {
		
		List<T> result = null;

		try {
			JSONArray array = new JSONArray(json);
			result = parseModels(array);
		} catch (JSONException e) {
			// One malformed array element aborts the whole array, so the result stays null.
			e.printStackTrace();
		}
		
		return result;
	}
	
	public List<T> parseModels(JSONArray array) throws JSONException {
		
		List<T> result = new ArrayList<>();

		for (int i=0, count=array.length(); i<count; ++i) {
			JSONObject json = array.getJSONObject(i);
			String entryData = json.getString("entryData");

			// A bad entryData drops only this one entry, because parseModel catches its error and
			// returns null.
			T model = parseModel(entryData);
			if (model != null) {
				result.add(model);
			}
		}
		
		return result;
	}
	
	public T parseModel(String json) {
		
		T model = null;
		
		try {
			JSONObject object = new JSONObject(json);
			model = parseModelObject(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return model;
	}
	
	public ArrayList<T> parseTokenList(Token token) {
		
		ArrayList<T> list = null;
		if (token == null) {
			list = new ArrayList<T>();
		} else {
			// Duplicates are dropped keeping first-seen order; invalid JSON gives an empty list.
			List<T> parsed = parseJsonArray(token.getValue());
			// Duplicate detection relies on the equals and hashCode of T.
			list = parsed == null ? new ArrayList<T>() : new ArrayList<T>(new LinkedHashSet<T>(parsed));
		}
		
		return list;
	}
	
	public abstract T parseModelObject(JSONObject json) throws JSONException;
	
}
