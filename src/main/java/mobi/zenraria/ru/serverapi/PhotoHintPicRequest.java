/*
 * Asks for the picture hint of the photo question with the given id and returns its pic object as
 * a KeyValue pair. Keys outside pic are skipped, and so are keys inside it other than url and
 * thumb.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.model.KeyValue;

public class PhotoHintPicRequest extends ApiRequest<KeyValue> {

    public PhotoHintPicRequest(int id) {
        super("game/photo/hintPic");
        setRequestMethod(1);
        addParam("id", String.valueOf(id));
        logBody = true;
    }

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    protected KeyValue parseAwards(JsonReader reader) throws IOException {
        KeyValue uuid = new KeyValue();
        reader.beginObject();
        while (reader.hasNext()) {
            if (TextUtils.equals(reader.nextName(), "pic")) {
                // pic must be an object, or beginObject throws. Its url becomes the pair's key and
                // its thumb becomes the pair's value, so url is read back from the key and thumb
                // from the value.
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    if (TextUtils.equals(key, "url")) {
                        uuid.setKey(readString(reader));
                    } else if (TextUtils.equals(key, "thumb")) {
                        uuid.setValue(readString(reader));
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return uuid;
    }

}
