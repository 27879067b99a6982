/*
 * Fetches the downloadable content of one product, given by alias, and gathers it into an
 * ItemGroup. The animations, interactions and gifts arrays are parsed into DownloadItem lists and
 * appended to the group, each with its own storage mode. artifacts is parsed the same way but
 * stored separately as the group's extra items. configAlias becomes the group key and
 * configVersion becomes the group name.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.model.DownloadItem;
import mobi.zenraria.ru.serverapi.model.ItemGroup;

public class ProductAnimationsRequest extends ApiRequest<ItemGroup> {

    public ProductAnimationsRequest(String sku) {
        super("product/animations");
        setRequestMethod(0);
        addParam("alias", sku);
    }

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    protected ItemGroup parseAwards(JsonReader reader) throws IOException {
        reader.beginObject();

        ItemGroup group = new ItemGroup();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (TextUtils.equals(name, "configAlias")) {
                group.setGroupKey(readString(reader));
            } else if (TextUtils.equals(name, "animations")) {
                // Modes 1, 4 and 3 go to animations, interactions and gifts. Because addItems is
                // called once per section, the group collects all three sections in the order they
                // appear in the reply.
                group.addItems(parseAnimations(reader, 1));
            } else if (TextUtils.equals(name, "interactions")) {
                group.addItems(parseAnimations(reader, 4));
            } else if (TextUtils.equals(name, "gifts")) {
                group.addItems(parseAnimations(reader, 3));
            } else if (TextUtils.equals(name, "artifacts")) {
                // Unlike addItems, setExtraItems is handed the whole artifacts list at once.
                group.setExtraItems(parseAnimations(reader, 0));

            } else if (TextUtils.equals(name, "configVersion")) {
                group.setName(readString(reader));
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        return group;
    }

    // type is the storage mode assigned to every item of the section
    private ArrayList<DownloadItem> parseAnimations(JsonReader reader, int type) throws IOException {
        final ArrayList<DownloadItem> items = new ArrayList<>();
        reader.beginArray();

        while (reader.hasNext()) {
            reader.beginObject();
            final DownloadItem item = new DownloadItem();
            item.setStorageMode(type);

            while (reader.hasNext()) {
                final String name = reader.nextName();
                if (TextUtils.equals(name, "name")) {
                    item.setName(readString(reader));
                } else if (TextUtils.equals(name, "version")) {
                    // version is stored as the file name and meta as the source URL.
                    item.setFileName(readString(reader));

                } else if (TextUtils.equals(name, "url")) {
                    // The URL, and the size below, are written into the item's download state
                    // rather than set through item setters.
                    item.getDownloadState().uri = readString(reader);
                } else if (TextUtils.equals(name, "meta")) {
                    item.setSourceUrl(readString(reader));
                } else if (TextUtils.equals(name, "size")) {
                    final long fileSize = readLong(reader);
                    // A size of zero or less, or no size key, leaves totalBytes as constructed; a
                    // size of 2048 sets it to 2048.
                    if (fileSize > 0) {
                        item.getDownloadState().totalBytes = fileSize;
                    }
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            items.add(item);
        }
        reader.endArray();

        return items;
    }

}
