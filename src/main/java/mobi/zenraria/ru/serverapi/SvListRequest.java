/*
 * Fetches the store item list for the given engines and returns PlainStoreItem entries. Each key
 * is first offered to StoreItem.readField, and the few keys it leaves are matched here. Items
 * whose category stays -1 are dropped, and the application's last timestamp is stamped once the
 * whole list has been read.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.model.PlainStoreItem;
import mobi.zenraria.ru.serverapi.model.StoreItem;

public class SvListRequest extends ApiRequest<ArrayList<PlainStoreItem>> {

    public SvListRequest(ArrayList<String> langaug) {
        super("product/sv-list");
        setRequestMethod(0);
        // Engines are joined with commas, so ["a", "b"] is sent as "a,b".
        addParam("engines", TextUtils.join(",", langaug));
        addParam("method", "GOOGLE");
        // logBody follows AssistantApplication.debugMode as it stands at construction time.
        logBody = AssistantApplication.debugMode;
    }

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    protected ArrayList<PlainStoreItem> parseAwards(JsonReader reader) throws IOException {
        final ArrayList<PlainStoreItem> section = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();

            PlainStoreItem item = new PlainStoreItem();

            while (reader.hasNext()) {
                final String name = reader.nextName();
                if (!StoreItem.readField(reader, name, item)) {

                    if (TextUtils.equals(name, "configAlias")) {
                        item.setParentAlias(readString(reader));
                    } else if (TextUtils.equals(name, "sample")) {
                        item.setExtraJson(readString(reader));
                    } else if (TextUtils.equals(name, "suite")) {
                        item.setHeadline(readString(reader));
                    } else {
                        reader.skipValue();
                    }

                }
            }

            reader.endObject();

            if (item.getCategory() != -1)
                section.add(item);
        }
        reader.endArray();

        // Runs only after endArray succeeds, so a reply that fails to parse leaves the timestamp
        // unchanged.
        AssistantApplication.setLastTimestamp(System.currentTimeMillis());

        return section;
    }

}
