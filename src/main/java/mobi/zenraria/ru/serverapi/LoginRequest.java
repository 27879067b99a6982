/*
 * Logs in by sending the install id and app package, then reads the reply's status and token into
 * a banner record. parseData routes to parseAwards. shouldAttachToken returns false for this
 * request.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.model.Banner;

public class LoginRequest extends ApiRequest<Banner> {

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    public LoginRequest() {
        super("login");
        setClientType(1);
        addParam("udid", AssistantApplication.getInstallId());
        addParam("domain", AssistantApplication.getAppPackage());
    }

    protected Banner parseAwards(JsonReader reader) throws IOException {
        Banner banner = new Banner();

        // status is kept in the link url slot and token in the image url slot, so callers find the
        // token through the banner's image url. Unknown keys are skipped.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (TextUtils.equals(name, "status")) {
                banner.setLinkUrl(reader.nextString());
            } else if (TextUtils.equals(name, "token")) {
                banner.setImageUrl(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return banner;
    }

    @Override
    protected boolean shouldAttachToken() {
        return false;
    }
}
