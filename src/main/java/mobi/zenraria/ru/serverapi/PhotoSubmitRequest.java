/*
 * Submits an answer text for the photo question with the given id and reports the outcome as a
 * TimedOffer whose active flag comes from the reply status.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.model.TimedOffer;

public class PhotoSubmitRequest extends ApiRequest<TimedOffer> {

    public PhotoSubmitRequest(int id, String text) {
        super("game/photo/submit");
        setRequestMethod(1);
        addParam("id", String.valueOf(id));
        addParam("result", text);
        logBody = true;
    }

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    protected TimedOffer parseAwards(JsonReader reader) throws IOException {
        TimedOffer uuid = new TimedOffer();
        reader.beginObject();
        while (reader.hasNext()) {
            if (TextUtils.equals(reader.nextName(), "status")) {
                // Only the status "ok" sets active to true and any other value sets it to false; a
                // reply without status leaves the flag as constructed.
                uuid.setActive(TextUtils.equals("ok", readString(reader)));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return uuid;
    }

}
