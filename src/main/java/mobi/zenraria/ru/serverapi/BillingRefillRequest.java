/*
 * Asks the server to refill one billing item, chosen by its numeric id, and reads the reply into a
 * purchase record. The constructor sets the endpoint and the id parameter. parseData passes the
 * reply's data object to parseAwards, which walks its fields once.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import mobi.zenraria.ru.serverapi.model.PurchaseInfo;

public class BillingRefillRequest extends ApiRequest<PurchaseInfo> {

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    public BillingRefillRequest(int id) {
        super("billing/refill");
        setClientType(1);

        // The int id is sent as its decimal text, so 42 goes out as "42".
        addParam("id", String.valueOf(id));
    }

    protected PurchaseInfo parseAwards(JsonReader reader) throws IOException {
        PurchaseInfo purchase = new PurchaseInfo();

        // Only cardId, method and metaInfo are kept, in the purchase token, package name and
        // signature slots. Other keys are skipped whole, and a missing key leaves its slot unset.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (TextUtils.equals(name, "cardId")) {
                purchase.setPurchaseToken(reader.nextString());
            } else if (TextUtils.equals(name, "method")) {
                purchase.setPackageName(reader.nextString());
            } else if (TextUtils.equals(name, "metaInfo")) {
                purchase.setSignature(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return purchase;
    }
}
