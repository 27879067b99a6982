/*
 * Sends a batch of profile actions as one JSON array parameter and expects an empty object back.
 * Each action serializes itself to JSON text, which is reparsed into a JSONObject before being
 * added to the array.
 */
package mobi.zenraria.ru.serverapi;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mobi.zenraria.ru.serverapi.model.ActionRequest;
import mobi.zenraria.ru.serverapi.model.ActionResponse;

public class ProfileActionRequest extends ApiRequest<ActionResponse> {

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    public ProfileActionRequest(ArrayList<ActionRequest> actions) {
        super("profile/action");
        setClientType(1);

        addParam("actions", buildActions(actions));
    }

    protected ActionResponse parseAwards(JsonReader reader) throws IOException {
        // No member is consumed here, so only an empty object is accepted. A reply with any field
        // makes endObject throw.
        reader.beginObject();

        reader.endObject();
        return new ActionResponse();
    }

    private JSONArray buildActions(ArrayList<ActionRequest> actions) {
        JSONArray actionArray = new JSONArray();
        for (ActionRequest action : actions) {
            // An action whose JSON fails to parse is printed and left out, so the array can be
            // shorter than the input list.
            try {
                JSONObject actionObject = new JSONObject(action.toJson());
                actionArray.put(actionObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return actionArray;
    }
}
