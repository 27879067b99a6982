/*
 * A plain Serializable bean whose every getter and setter reads or writes its field unchanged,
 * with no checks, so null strings and zero times pass through as given.
 */
package mobi.zenraria.ru.notification;

import java.io.Serializable;

/**
 * One push notification as stored in the Notifications table: texts, the click URI (data), and
 * when it shows and when it expires (ms).
 */
public class NotificationItem implements Serializable {
    /**
     * Stays 0 until setId is called.
     */
    private long id;
    private String title;
    private String ticker;
    private String message;
    private String data;
    private String alias;
    private String type;
    private long showTime;
    /**
     * A long in milliseconds like showTime; the bean never compares the two, so an expiry earlier
     * than the show time is kept as given.
     */
    private long timeExp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public long getTimeExp() {
        return timeExp;
    }

    public void setTimeExp(long timeExp) {
        this.timeExp = timeExp;
    }
}
