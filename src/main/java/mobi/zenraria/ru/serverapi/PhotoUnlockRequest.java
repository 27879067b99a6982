/*
 * Unlocks a photo category by alias and returns that category. It also holds parseHud, the shared
 * reader for one category object, which PhotoCategoriesRequest uses for each list entry. parseHud
 * copies the category's alias, title, lock state, energy and price fields, and its per-question
 * progress, into a GameLevel.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

import mobi.zenraria.ru.question.GameLevel;

public class PhotoUnlockRequest extends ApiRequest<GameLevel> {

    public PhotoUnlockRequest(String alias) {
        super("market/unlock/game/photo");
        setRequestMethod(1);
        addParam("alias", alias);
        logBody = true;
    }

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    protected GameLevel parseAwards(JsonReader reader) throws IOException {
        // Stays null, and is returned as null, when the reply has no category key.
        GameLevel uuid = null;
        reader.beginObject();
        while (reader.hasNext()) {
            if (TextUtils.equals(reader.nextName(), "category")) {
                uuid = parseHud(reader);
                // -1 sets this category apart from list entries, which get orders from 1 upward.
                uuid.setOrder(-1);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return uuid;
    }

    /**
     * Expects the reader just before a category object and leaves it just past the object's end,
     * so callers can keep iterating an enclosing array.
     */
    static GameLevel parseHud(JsonReader reader) throws IOException {
        reader.beginObject();
        GameLevel item2 = new GameLevel();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (TextUtils.equals(key, "alias")) {
                item2.setAlias(readString(reader));
            } else if (TextUtils.equals(key, "title")) {
                item2.setTitle(readString(reader));
            } else if (TextUtils.equals(key, "status")) {
                // Only the status "lock" marks the category locked and any other value counts as
                // unlocked; if status is absent, setUnlocked is never called.
                item2.setUnlocked(!TextUtils.equals(readString(reader), "lock"));

            } else if (TextUtils.equals(key, "itemEnergy")) {
                item2.setItemEnergy(readInt(reader));
            } else if (TextUtils.equals(key, "mateEnergy")) {
                item2.setMateEnergy(readInt(reader));
            } else if (TextUtils.equals(key, "picPrice")) {
                item2.setPicPrice(readInt(reader));
            } else if (TextUtils.equals(key, "charsPrice")) {
                item2.setCharsPrice(readInt(reader));
            } else if (TextUtils.equals(key, "unlockSpPrice")) {
                item2.setUnlockSpPrice(readInt(reader));
            } else if (TextUtils.equals(key, "items")) {

                // A null items value is consumed and setItems is not called, so the level keeps
                // whatever list it was constructed with.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {

                    ArrayList<Pair<Integer, Boolean>> arrayList = new ArrayList<>();

                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();

                        Integer categoryId = null;
                        // status defaults to false, so an entry without status, or with any status
                        // other than "done", counts as not done.
                        Boolean status = false;

                        while (reader.hasNext()) {
                            String _key = reader.nextName();

                            if (TextUtils.equals(_key, "id")) {
                                categoryId = readInt(reader);
                            } else if (TextUtils.equals(_key, "status")) {
                                status = TextUtils.equals(readString(reader), "done");
                            } else {
                                reader.skipValue();
                            }
                        }

                        // Entries that lack an id are dropped. For example,
                        // [{"id":3,"status":"done"},{"status":"done"}] yields the single pair (3,
                        // true).
                        if (categoryId != null)
                            arrayList.add(new Pair<>(categoryId, status));

                        reader.endObject();
                    }
                    reader.endArray();

                    item2.setItems(arrayList);
                }

            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return item2;
    }

}
