/*
 * Maps each JSON object that has id and name strings to a RemoteModel, and is used through one
 * shared instance.
 */
package mobi.dorvaza.client.resolvers;

import java.util.ArrayList;

import mobi.dorvaza.client.model.RemoteModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteModelParser extends ModelListParser<RemoteModel> {
	
	public static final TokenParser<? extends ArrayList<? extends RemoteModel>> INSTANCE = new RemoteModelParser();
	
	private RemoteModelParser() {
	}

	public static TokenParser<? extends ArrayList<? extends RemoteModel>> getInstance() {
		return INSTANCE;
	}

	@Override
	public RemoteModel parseModelObject(JSONObject json) throws JSONException {
		// A missing id or name throws JSONException, which drops that entry in the parent class.
		String id = json.getString("id");
		String name = json.getString("name");
		return new RemoteModel(id, name);
	}
	
}
