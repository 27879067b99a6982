/*
 * Asks the server to repair the profile tied to a given email and returns the reply's status text
 * in a notice. The constructor adds the email parameter. parseAwards keeps only the status key and
 * skips every other key.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.model.Notice;

public class ProfileRepairRequest extends ApiRequest<Notice> {

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    public ProfileRepairRequest(String email) {
        super("profile/repair");
        setClientType(1);

        addParam("email", email);
    }

    protected Notice parseAwards(JsonReader reader) throws IOException {
        Notice notice = new Notice();

        // If status is absent, the notice's text is never set.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (TextUtils.equals(name, "status")) {
                notice.setText(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return notice;
    }
}
