/*
 * Lazily created singleton wrapping a tracker of class c that is built from two AppConfig values.
 * If either value is empty, no tracker exists and every method does nothing. Events come from a
 * LinkOffer's title and description or from direct calls, and reach the tracker only when the
 * value text parses as an amount followed by a currency.
 */
package mobi.zenraria.ru.analytics;

import android.text.TextUtils;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.serverapi.model.item.LinkOffer;

public class RemoteAnalytics {

    private com.b.c tracker;
    private static RemoteAnalytics instance;

    public static RemoteAnalytics getInstance() {
        if (instance == null) {
            instance = new RemoteAnalytics();
        }
        return instance;
    }

    private RemoteAnalytics() {
        String matId = AppConfig.getInstance().getMatId();
        String matKey = AppConfig.getInstance().getMatKey();

        if (!TextUtils.isEmpty(matId) && !TextUtils.isEmpty(matKey)) {
            tracker = new com.b.c(AssistantApplication.getAppContext(), matId, matKey);
        }
    }

    public void reportEvent(LinkOffer offer) {
        if (tracker != null && offer != null) {
            sendEvent(offer.getTitle(), offer.getDescription());
        }
    }

    public void sendEvent(String eventName, String eventValue) {
        if (tracker != null && !TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(eventValue)) {
            // The value is split on whitespace: "4.99 USD" gives 4.99 and currency "USD". A single
            // token such as "4.99" is dropped, tokens after the second are ignored, and a
            // non-numeric first token ends in the catch.
            String[] parts = eventValue.split("\\s+");
            if (parts.length > 1) {
                try {
                    double value = Double.valueOf(parts[0]);
                    String currency = parts[1];

                    tracker.a(eventName, value, currency);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
    }

    public void flush() {
        if (tracker != null) {
            tracker.a();
        }
    }
}
