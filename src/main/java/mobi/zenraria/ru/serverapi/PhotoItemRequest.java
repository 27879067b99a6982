/*
 * Loads one photo question by id into a GameQuestion: its id, whether it is solved, the question
 * and hint images, the hint text and the two hint flags. Unknown keys are skipped at each level.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.question.GameQuestion;

public class PhotoItemRequest extends ApiRequest<GameQuestion> {

    public PhotoItemRequest(int id) {
        super("game/photo/item");
        setRequestMethod(0);
        addParam("id", String.valueOf(id));
        logBody = true;
    }

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    protected GameQuestion parseAwards(JsonReader reader) throws IOException {
        GameQuestion uuid = new GameQuestion();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (TextUtils.equals(key, "id")) {
                uuid.setId(readInt(reader));
            } else if (TextUtils.equals(key, "status")) {
                // Only the exact status "done" marks the question solved; any other status sets
                // done to false.
                uuid.setDone(TextUtils.equals("done", readString(reader)));
            } else if (TextUtils.equals(key, "pics")) {
                // pics is read as exactly two objects in a fixed order: the first gives the
                // question picture and the second gives the hint picture. With fewer than two
                // elements beginObject throws, and with more, endArray throws because an element
                // is left unread.
                reader.beginArray();

                reader.beginObject();
                while (reader.hasNext()) {
                    String next = reader.nextName();
                    if (TextUtils.equals(next, "url")) {
                        uuid.setPicUrl(readString(reader));
                    } else if (TextUtils.equals(next, "thumb")) {
                        uuid.setPicThumb(readString(reader));
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                reader.beginObject();
                while (reader.hasNext()) {
                    String hintNext = reader.nextName();
                    if (TextUtils.equals(hintNext, "url")) {
                        uuid.setHintUrl(readString(reader));
                    } else if (TextUtils.equals(hintNext, "thumb")) {
                        uuid.setHintThumb(readString(reader));
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                reader.endArray();
            } else if (TextUtils.equals(key, "hintMate")) {
                // hintMate is stored as text, while hintChars and hintPic are read as booleans
                // into separate flags.
                uuid.setHintMate(readString(reader));
            } else if (TextUtils.equals(key, "hintChars")) {
                uuid.setHintChars(readBoolean(reader));
            } else if (TextUtils.equals(key, "hintPic")) {
                uuid.setHintPic(readBoolean(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return uuid;
    }

}
