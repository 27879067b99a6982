/*
 * Loads the photo game's category list from an object whose categories array is parsed entry by
 * entry with PhotoUnlockRequest.parseHud. Other top-level keys are skipped, and a reply without
 * categories yields an empty list.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

import mobi.zenraria.ru.question.GameLevel;

public class PhotoCategoriesRequest extends ApiRequest<ArrayList<GameLevel>> {

    public PhotoCategoriesRequest() {
        super("game/photo");
        setRequestMethod(0);
        logBody = true;
    }

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    protected ArrayList<GameLevel> parseAwards(JsonReader reader) throws IOException {
        ArrayList<GameLevel> uuid = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            if (TextUtils.equals(reader.nextName(), "categories")) {
                reader.beginArray();
                // Orders count from 1 in reply order, so the second category gets 2;
                // PhotoUnlockRequest gives its single category -1 instead.
                int i = 1;
                while (reader.hasNext()) {
                    GameLevel category = PhotoUnlockRequest.parseHud(reader);
                    category.setOrder(i++);
                    uuid.add(category);
                }
                reader.endArray();

            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return uuid;
    }

}
