/*
 * API request that submits an offer id to offerwall/social/submit and reads the reply object into
 * a Stats value through parseAwards.
 */
package mobi.zenraria.ru.serverapi.offerwall;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.ApiRequest;
import mobi.zenraria.ru.serverapi.model.Stats;

public class SocialSubmitRequest extends ApiRequest<Stats> {

    public SocialSubmitRequest(int id) {
        super("offerwall/social/submit");
        setRequestMethod(1);
        // The int id is sent as its decimal text, so 42 becomes "42".
        addParam("id", String.valueOf(id));
    }

    @Override
    protected Object parseData(JsonReader jsonReader) throws IOException {
        return parseAwards(jsonReader);
    }

    /**
     * Maps balance to the shown counter and income to the clicked counter. Other keys are skipped,
     * and absent keys leave the Stats defaults.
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
