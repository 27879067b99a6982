/*
 * Holds an action name and an optional parameter, and turns them into a JSON object string.
 */
package mobi.zenraria.ru.serverapi.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionRequest implements Serializable {

	private String action;
	private String param;

	public ActionRequest(String action, String param) {
		this.action = action;
		this.param = param;
	}

	public String toJson() {

		JSONObject result = new JSONObject();

		try {
			result.put("action", this.action);
			// A null or empty parameter is left out, so the output has only the "action" key.
			if (!TextUtils.isEmpty(param)) {
				result.put("param", this.param);
			}
		} catch (JSONException e) {
		}

		return result.toString();
	}
}
