/*
 * Holds the category, action, label and numeric value of one analytics event, which
 * AnalyticsTracker.trackEvent reads and sends to Google Analytics. Constructors chain from the
 * longest down to the private no-argument one, so fields left out keep their defaults of an empty
 * string and zero, while a null passed in stays null.
 */
package mobi.zenraria.ru.analytics;

public class AnalyticsEvent {

    private String category = "";
    private String action = "";
    private String label = "";
    private long value = 0;

    @SuppressWarnings("unused")
    private AnalyticsEvent() {
    }

    public AnalyticsEvent(String category, String action) {
        this();
        this.category = category;
        this.action = action;
    }

    public AnalyticsEvent(String category, String action, String label) {
        this(category, action);
        this.label = label;
        value = 0;
    }

    public AnalyticsEvent(String category, String action, String label, long value) {
        this(category, action, label);
        this.value = value;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public long getValue() {
        return value;
    }

}
