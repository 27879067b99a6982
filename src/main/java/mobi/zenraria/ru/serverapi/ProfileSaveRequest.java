/*
 * Saves device details (model, OS version and app version) to the profile and returns the reply's
 * status text in a notice. setGcmToken adds one more parameter, gcm, to the same request.
 * parseAwards keeps only status and skips the rest.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.model.Notice;

public class ProfileSaveRequest extends ApiRequest<Notice> {

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    /**
     * All three device values are read from the application when the request is built.
     */
    public ProfileSaveRequest() {
        super("profile/save");
        setClientType(1);

        addParam("device", AssistantApplication.getDeviceModel());
        addParam("os", AssistantApplication.getOsVersion());
        addParam("version", AssistantApplication.getVersionName());
    }

    public void setGcmToken(String token) {
        addParam("gcm", token);
    }

    protected Notice parseAwards(JsonReader reader) throws IOException {
        Notice notice = new Notice();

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
