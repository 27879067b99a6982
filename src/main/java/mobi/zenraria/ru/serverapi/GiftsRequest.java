/*
 * Fetches gift items for one suite and builds SaleStoreItem entries, each of which may hold a list
 * of numbered pack variants. Every key is first offered to StoreItem.readField, and only keys it
 * does not take are matched here. The category given to the constructor is not sent but kept to
 * prefix each animation type. Items whose category is still -1 after parsing are left out of the
 * result.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

import mobi.zenraria.ru.serverapi.model.NumberedItem;
import mobi.zenraria.ru.serverapi.model.SaleStoreItem;
import mobi.zenraria.ru.serverapi.model.StoreItem;

public class GiftsRequest extends ApiRequest<ArrayList<SaleStoreItem>> {

    /**
     * Prefix joined with an underscore to each animationType read from the reply.
     */
    private String animationPrefix;

    public GiftsRequest(String category, String uuid) {
        super("product/gifts");
        setRequestMethod(0);
        // The uuid argument is sent as the suite parameter.
        addParam("suite", uuid);
        animationPrefix = category;
    }

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    protected ArrayList<SaleStoreItem> parseAwards(JsonReader reader) throws IOException {
        final ArrayList<SaleStoreItem> section = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();

            SaleStoreItem item = new SaleStoreItem();

            while (reader.hasNext()) {
                final String name = reader.nextName();
                // readField is tried first, so a name it handles never reaches the branches below,
                // even if they also list it.
                if (!StoreItem.readField(reader, name, item)) {
                    if (TextUtils.equals(name, "saleText")) {
                        item.setSaleText(readString(reader));
                    } else if (TextUtils.equals(name, "score")) {
                        item.setScore(readInt(reader));
                    } else if (TextUtils.equals(name, "energy")) {
                        item.setEnergy(readInt(reader));
                    } else if (TextUtils.equals(name, "itemsAvailable")) {
                        item.setItemsAvailable(readInt(reader));

                    } else if (TextUtils.equals(name, "animationType")) {
                        // With prefix "gift" and reply value "heart", this stores "gift_heart".
                        item.setAnimationType(animationPrefix + "_" + readString(reader));
                    } else if (TextUtils.equals(name, "packs")) {
                        reader.beginArray();

                        ArrayList<NumberedItem> items = new ArrayList<>();

                        while (reader.hasNext()) {
                            reader.beginObject();
                            // Packs reuse StoreItem.readField for shared keys; only amount is
                            // handled on top, and it is stored via setExtraJsonNumber.
                            NumberedItem item1 = new NumberedItem();
                            while (reader.hasNext()) {
                                final String name_ = reader.nextName();
                                if (!StoreItem.readField(reader, name_, item1)) {
                                    if (TextUtils.equals(name_, "amount")) {
                                        item1.setExtraJsonNumber(readInt(reader));
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                            }
                            reader.endObject();

                            // Each pack takes its parent's alias, so "alias" must come before
                            // "packs" in the reply or the parent alias is whatever the alias was
                            // at that point.
                            item1.setParentAlias(item.getAlias());

                            items.add(item1);
                        }

                        reader.endArray();

                        // The variants list is set as a whole, so an empty packs array leaves an
                        // empty list.
                        item.setVariants(items);
                    } else {
                        reader.skipValue();
                    }
                }
            }

            reader.endObject();

            // The check runs after the whole object is consumed, so a dropped item still leaves
            // the reader at the next element.
            if (item.getCategory() != -1)
                section.add(item);
        }
        reader.endArray();
        return section;
    }

}
