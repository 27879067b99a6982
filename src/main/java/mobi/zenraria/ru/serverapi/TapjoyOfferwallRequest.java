/*
 * Fetches the snUserId value for the Tapjoy offerwall and returns it as the body of a note. The
 * request adds no parameters of its own.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.model.Note;

public class TapjoyOfferwallRequest extends ApiRequest<Note> {

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    public TapjoyOfferwallRequest() {
        super("offerwall/tapjoy");
        setClientType(1);
    }

    protected Note parseAwards(JsonReader reader) throws IOException {
        Note note = new Note();

        // Every key but snUserId is skipped. A reply without it yields a note whose body is never
        // set.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (TextUtils.equals(name, "snUserId")) {
                note.setBody(readString(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return note;
    }
}
