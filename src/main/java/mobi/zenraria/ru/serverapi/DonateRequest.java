/*
 * Sends a donation of the given amount with a reason string and reads back the price the server
 * returns. The amount is sent as the decimal text of value, so 50 becomes "50".
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.model.Section;

public class DonateRequest extends ApiRequest<Section> {

    public DonateRequest(int value, String uuid) {
        super("market/donate");
        setRequestMethod(1);
        addParam("price", String.valueOf(value));
        addParam("reason", uuid);
    }

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    protected Section parseAwards(JsonReader reader) throws IOException {
        Section uuid = new Section();
        reader.beginObject();
        while (reader.hasNext()) {
            if (TextUtils.equals(reader.nextName(), "price")) {
                // The returned price is stored as the Section's position; if the key is absent,
                // the Section is returned as newly constructed.
                uuid.setPosition(readInt(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return uuid;
    }
}
