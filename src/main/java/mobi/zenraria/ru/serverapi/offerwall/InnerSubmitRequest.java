/*
 * API request that submits an app id to offerwall/inner/submit and reads the reply object into a
 * Stats value through parseAwards.
 */
package mobi.zenraria.ru.serverapi.offerwall;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.ApiRequest;
import mobi.zenraria.ru.serverapi.model.Stats;

public class InnerSubmitRequest extends ApiRequest<Stats> {

    public InnerSubmitRequest(String appId) {
        super("offerwall/inner/submit");
        setRequestMethod(1);
        addParam("appId", appId);
    }

    @Override
    protected Object parseData(JsonReader jsonReader) throws IOException {
        return parseAwards(jsonReader);
    }

    /**
     * Reads one JSON object: balance fills the shown counter and income fills the clicked counter.
     * Any other key is skipped, so an extra field does not break parsing, and a key missing from
     * the reply leaves that Stats field at its default.
     */
    protected Stats parseAwards(JsonReader jsonReader) throws IOException {
        Stats stats = new Stats();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            if (TextUtils.equals(key, "balance")) {
                stats.setShown(readInt(jsonReader));
            } else
            if (TextUtils.equals(key, "income")) {
                stats.setClicked(readInt(jsonReader));
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return stats;
    }
}
