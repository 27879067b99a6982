/*
 * Fetches the billing offers for one payment method and flattens four reply arrays into a single
 * list of mixed offer subtypes. parseData routes to parseAwards, which reads the top-level object
 * and calls a dedicated reader for each element of each known array. Each reader consumes exactly
 * one object and returns a filled offer. Offers keep the order in which their arrays and elements
 * appear in the reply.
 */
package mobi.zenraria.ru.serverapi;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.model.item.ActionOffer;
import mobi.zenraria.ru.serverapi.model.item.LinkOffer;
import mobi.zenraria.ru.serverapi.model.item.OfferBase;
import mobi.zenraria.ru.serverapi.model.item.QuizOffer;
import mobi.zenraria.ru.serverapi.model.item.SurveyOffer;

public class BillingViewRequest extends ApiRequest<List<OfferBase>> {

    @Override
    protected Object parseData(JsonReader reader) throws IOException {
        return parseAwards(reader);
    }

    /**
     * The no-argument form picks GOOGLE and sets logBody from the application's debugMode flag,
     * read once at construction.
     */
    public BillingViewRequest() {
        this(PaymentMethod.GOOGLE);
        logBody = AssistantApplication.debugMode;
    }

    public BillingViewRequest(PaymentMethod method) {
        super("billing/view");
        setClientType(0);

        // The enum constant's name is sent as is, so PaymentMethod.PAYPAL sends "PAYPAL".
        addParam("method", method.name());
    }

    protected List<OfferBase> parseAwards(JsonReader reader) throws IOException {
        List<OfferBase> offerList = new ArrayList<>();

        // Keys may come in any order, and a repeated array key appends its elements again. Unknown
        // keys are skipped whole. An empty reply object yields an empty list, not null.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (TextUtils.equals(name, "cards")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    LinkOffer hudOffer = parseHud(reader);
                    offerList.add(hudOffer);
                }
                reader.endArray();
            } else if (TextUtils.equals(name, "inners")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    ActionOffer innerOffer = readInner(reader);
                    offerList.add(innerOffer);
                }
                reader.endArray();
            } else if (TextUtils.equals(name, "socials")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    QuizOffer socialOffer = readSocial(reader);
                    offerList.add(socialOffer);
                }
                reader.endArray();
            } else if (TextUtils.equals(name, "sps")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    SurveyOffer spOffer = readSp(reader);
                    offerList.add(spOffer);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return offerList;
    }

    /**
     * Reads one card object. productId is stored as the offer's url and name as its title, while
     * id and amount go through the inherited int reader.
     */
    private LinkOffer parseHud(JsonReader reader) throws IOException {
        reader.beginObject();
        LinkOffer hudOffer = new LinkOffer();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (TextUtils.equals(name, "productId")) {
                hudOffer.setUrl(reader.nextString());
            } else if (TextUtils.equals(name, "id")) {
                hudOffer.setId(readInt(reader));
            } else if (TextUtils.equals(name, "name")) {
                hudOffer.setTitle(reader.nextString());
            } else if (TextUtils.equals(name, "amount")) {
                hudOffer.setAmount(readInt(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return hudOffer;
    }

    /**
     * Maps fields onto differently named setters: appId to name, name to link, banner to icon,
     * market to label, desc to hint and prize to count.
     */
    private ActionOffer readInner(JsonReader reader) throws IOException {
        reader.beginObject();
        ActionOffer innerOffer = new ActionOffer();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (TextUtils.equals(name, "appId")) {
                innerOffer.setName(reader.nextString());
            } else if (TextUtils.equals(name, "name")) {
                innerOffer.setLink(reader.nextString());
            } else if (TextUtils.equals(name, "banner")) {
                innerOffer.setIcon(reader.nextString());
            } else if (TextUtils.equals(name, "market")) {
                innerOffer.setLabel(reader.nextString());
            } else if (TextUtils.equals(name, "desc")) {
                innerOffer.setHint(reader.nextString());
            } else if (TextUtils.equals(name, "prize")) {
                innerOffer.setCount(readInt(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // the server sends no id for these offers, so one is derived from their fields
        innerOffer.setId((innerOffer.getName() + " " + innerOffer.getLink()).hashCode());
        return innerOffer;
    }

    /**
     * Reads one social object. Its id lands in count and amount in level, so the offer's own id
     * has to be derived afterwards.
     */
    private QuizOffer readSocial(JsonReader reader) throws IOException {
        reader.beginObject();
        QuizOffer socialOffer = new QuizOffer();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (TextUtils.equals(name, "id")) {
                socialOffer.setCount(readInt(reader));
            } else if (TextUtils.equals(name, "type")) {
                socialOffer.setLabel(readString(reader));
            } else if (TextUtils.equals(name, "amount")) {
                socialOffer.setLevel(readInt(reader));
            } else if (TextUtils.equals(name, "body")) {
                socialOffer.setHint(readString(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Count and level are joined by a space before hashing, so id 3 and amount 50 hash the
        // string "3 50". Two socials sharing both values share an id.
        socialOffer.setId((socialOffer.getCount() + " "  + socialOffer.getLevel()).hashCode());
        return socialOffer;
    }

    /**
     * Unlike the other readers, this one takes the server's id directly, so no id is derived.
     */
    private SurveyOffer readSp(JsonReader reader) throws IOException {
        reader.beginObject();
        SurveyOffer offer = new SurveyOffer();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (TextUtils.equals(name, "id")) {
                offer.setId(readInt(reader));
            } else if (TextUtils.equals(name, "alias")) {
                offer.setName(readString(reader));
            } else if (TextUtils.equals(name, "price")) {
                // price is read as an int and stored as decimal text in the url slot, so 150
                // becomes "150".
                offer.setUrl(String.valueOf(readInt(reader)));
            } else if (TextUtils.equals(name, "sp")) {
                offer.setScore(readInt(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return offer;
    }
}
