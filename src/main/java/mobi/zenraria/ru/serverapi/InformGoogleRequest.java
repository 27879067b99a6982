/*
 * Reports a Google purchase and its signature to the server and reads account figures from the
 * reply into a stats record. The constructor adds both strings as parameters, and parseAwards
 * walks the reply object once.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.model.Stats;

public class InformGoogleRequest extends ApiRequest<Stats> {

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    public InformGoogleRequest(String purchase, String signature) {
        super("billing/inform/google");
        setClientType(1);

        addParam("purchase", purchase);
        addParam("signature", signature);
    }

    protected Stats parseAwards(JsonReader reader) throws IOException {
        Stats profile = new Stats();

        // balance, income, itemsAvailable and motivation go to the shown, clicked, dismissed and
        // skipped counters in that order. Any other key is skipped, and a missing one leaves its
        // counter unset.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (TextUtils.equals(name, "balance")) {
                profile.setShown(readInt(reader));
            } else if (TextUtils.equals(name, "income")) {
                profile.setClicked(readInt(reader));
            } else if (TextUtils.equals(name, "itemsAvailable")) {
                profile.setDismissed(readInt(reader));
            } else if (TextUtils.equals(name, "motivation")) {
                profile.setSkipped(readInt(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return profile;
    }
}
