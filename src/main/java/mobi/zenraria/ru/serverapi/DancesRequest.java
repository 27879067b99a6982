/*
 * Fetches the dance catalogue and turns the reply, a JSON array of objects, into a list of Dance
 * entries in reply order. The constructor fixes the endpoint path and the request method code.
 * parseData hands the reader to parseAwards, which walks each object key by key: it copies known
 * keys into Dance setters, descends into the video, audio and levels values, and skips every other
 * key so unknown fields do not break the parse.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

import mobi.zenraria.ru.serverapi.model.Dance;
import mobi.zenraria.ru.serverapi.model.PriceTier;

public class DancesRequest extends ApiRequest<ArrayList<Dance>> {

    public DancesRequest() {
        super("product/dances2");
        setRequestMethod(0);
    }

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    /**
     * Expects the reply to start with an array, since beginArray throws on any other top-level
     * token. An empty array yields an empty list.
     */
    protected ArrayList<Dance> parseAwards(JsonReader reader) throws IOException {
        final ArrayList<Dance> section = new ArrayList<>();
        reader.beginArray();
        int index = 0;
        while (reader.hasNext()) {
            reader.beginObject();

            Dance bundle = new Dance();

            // rowCount holds the zero-based position in the reply, so the third object gets 2; it
            // is set before any key is read.
            bundle.setRowCount(index++);

            while (reader.hasNext()) {
                final String name = reader.nextName();

                if (TextUtils.equals(name, "alias")) {
                    // Key names and setter names differ here and below: thumb goes to setSku and
                    // meta goes to setImageUrl.
                    bundle.setAlias(readString(reader));
                } else if (TextUtils.equals(name, "thumb")) {
                    bundle.setSku(readString(reader));
                } else if (TextUtils.equals(name, "name")) {
                    bundle.setName(readString(reader));
                } else if (TextUtils.equals(name, "meta")) {
                    bundle.setImageUrl(readString(reader));

                } else if (TextUtils.equals(name, "video")) {
                    // video must be an object, or JsonReader throws, null included; its url
                    // becomes the icon URL and its version the banner URL.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String videoName = reader.nextName();
                        if (TextUtils.equals(videoName, "url")) {
                            bundle.setIconUrl(readString(reader));
                        } else if (TextUtils.equals(videoName, "version")) {
                            bundle.setBannerUrl(readString(reader));
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();

                } else if (TextUtils.equals(name, "audio")) {
                    // audio has the same shape as video, but its url lands in the badge text and
                    // its version in the footer text.
                    reader.beginObject();

                    while (reader.hasNext()) {
                        String videoName = reader.nextName();
                        if (TextUtils.equals(videoName, "url")) {
                            bundle.setBadgeText(readString(reader));
                        } else if (TextUtils.equals(videoName, "version")) {
                            bundle.setFooterText(readString(reader));
                        } else {
                            reader.skipValue();
                        }
                    }

                    reader.endObject();
                } else if (TextUtils.equals(name, "spPrice")) {
                    // The top-level spPrice goes into colCount and level goes into orderIndex,
                    // both read as ints.
                    bundle.setColCount(readInt(reader));

                } else if (TextUtils.equals(name, "level")) {
                    bundle.setOrderIndex(readInt(reader));

                } else if (TextUtils.equals(name, "levels")) {
                    // Each levels element becomes one PriceTier holding its spPrice and energy,
                    // and tiers are added in array order.
                    reader.beginArray();

                    while (reader.hasNext()) {
                        reader.beginObject();
                        PriceTier tier = new PriceTier();

                        while (reader.hasNext()) {
                            final String tierName = reader.nextName();
                            if (TextUtils.equals(tierName, "spPrice")) {
                                tier.setSpPrice(readInt(reader));
                            } else if (TextUtils.equals(tierName, "energy")) {
                                tier.setEnergy(readInt(reader));
                            } else {
                                reader.skipValue();
                            }
                        }

                        bundle.addTier(tier);

                        reader.endObject();
                    }
                    reader.endArray();

                } else {
                    // Skipping the unmatched value keeps the reader aligned, so the next nextName
                    // call finds a name.
                    reader.skipValue();
                }
            }

            reader.endObject();

            section.add(bundle);
        }
        reader.endArray();
        return section;
    }

}
