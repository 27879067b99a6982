/*
 * Asks for the letters hint of the photo question with the given id and returns a LetterHint whose
 * value is the reply's chars string; other keys are skipped.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.model.LetterHint;

public class PhotoHintCharsRequest extends ApiRequest<LetterHint> {

    public PhotoHintCharsRequest(int id) {
        super("game/photo/hintChars");
        setRequestMethod(1);
        addParam("id", String.valueOf(id));
        logBody = true;
    }

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    protected LetterHint parseAwards(JsonReader reader) throws IOException {
        LetterHint uuid = new LetterHint();
        reader.beginObject();
        while (reader.hasNext()) {
            if (TextUtils.equals(reader.nextName(), "chars")) {
                // If chars never appears, setValue is never called and the LetterHint is returned
                // as newly constructed.
                uuid.setValue(readString(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return uuid;
    }

}
