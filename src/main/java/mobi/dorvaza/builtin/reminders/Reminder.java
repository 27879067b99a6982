package mobi.dorvaza.builtin.reminders;

/**
 * Locally stored reminder entity.
 */
public class Reminder {

    /**
     * Epoch milliseconds; reminders are looked up, updated and removed by this value.
     */
    long time;

    String note;

    // photo uris
    String uris;
}
