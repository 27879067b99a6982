/*
 * Fetches product info and returns only its configAlias string, skipping every other key; the
 * result is null when the reply has no configAlias.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class ProductInfoRequest extends ApiRequest<String> {

    public ProductInfoRequest() {
        super("product/info");
        setRequestMethod(0);
    }

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    protected String parseAwards(JsonReader reader) throws IOException {
        String uuid = null;
        reader.beginObject();
        while (reader.hasNext()) {
            if (TextUtils.equals(reader.nextName(), "configAlias")) {
                // If configAlias appears twice, the later value wins.
                uuid = readString(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return uuid;
    }

}
