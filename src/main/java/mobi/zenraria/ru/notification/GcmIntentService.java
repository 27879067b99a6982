/*
 * Handles Google Cloud Messaging intents on the IntentService worker thread and turns each push of
 * type notify into a stored, scheduled notification. onHandleIntent reads the alias, times and
 * JSON message from the extras. It reuses the stored item with the same alias or creates a new one
 * keyed by the current time. setTimes fills the show and expiry times, and parseMessage fills the
 * texts. The item is then inserted or updated in NotificationTable and handed to
 * NotificationHelper.scheduleNotification. Send errors and server-side deletions are only logged.
 */
package mobi.zenraria.ru.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.database.NotificationTable;
import mobi.zenraria.ru.util.TraceLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        TraceLog.trace(65536);
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (extras != null && !extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                TraceLog.debug(65536, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                TraceLog.debug(65536, "Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Only pushes whose type extra equals notify are processed; any other type is
                // logged as an error.
                final String notifyTypeNotify = "notify";

                final String notifyType = intent.getStringExtra("type");
                if (!TextUtils.isEmpty(notifyType) && notifyTypeNotify.equals(notifyType)) {
                    final String alias = intent.getStringExtra("alias");
                    // The alias is the key for finding an earlier copy of the same notification,
                    // so a push without an alias is dropped before anything is stored.
                    if (TextUtils.isEmpty(alias)) {
                        TraceLog.error(65536, "Received push notification without alias");
                        return;
                    }

                    NotificationItem item = NotificationTable.queryByAlias(alias);
                    // A known alias reuses the stored row and its id, so a repeated push updates
                    // that row instead of adding a second notification. A new item takes the
                    // current time in milliseconds as its id.
                    boolean newNotification = item == null;
                    if (newNotification) {
                        item = new NotificationItem();
                        item.setId(System.currentTimeMillis());
                    }

                    item.setAlias(alias);

                    final String showTsLocal = intent.getStringExtra("showTsLocal");
                    final String showTsUtc = intent.getStringExtra("showTsUTC");
                    final String expires = intent.getStringExtra("expires");
                    // Times are set before the message is checked, but each later failure returns
                    // before the insert, so nothing is stored for a missing or malformed message.
                    setTimes(item, showTsLocal, showTsUtc, expires);

                    final String message = intent.getStringExtra("msg");
                    if (TextUtils.isEmpty(message)) {
                        TraceLog.error(65536, "Received push notification without message");
                        return;
                    }

                    try {
                        parseMessage(item, message);
                    } catch (JSONException e) {
                        TraceLog.error(65536, "Can't parse push notification message: " + message);
                        return;
                    }

                    TraceLog.debug(65536, "Notification alias: " + item.getAlias() + " time " + item.getShowTime());
                    AnalyticsTracker.getInstance().trackNotificationReceived(item.getAlias());

                    if (newNotification) {
                        NotificationTable.insertNotification(item);
                    } else {
                        NotificationTable.updateNotification(item);
                    }

                    // Storing must come first: the alarm carries only the id, and
                    // NotificationAlarmReceiver reads the item back from NotificationTable when
                    // the alarm fires.
                    NotificationHelper.scheduleNotification(item);
                } else {
                    TraceLog.error(65536, "Received push notification with unknown type: " + notifyType);
                }
            }
        }
    }

    /**
     * A local show time is parsed in the device's default time zone and wins over a UTC one when
     * both arrive; the conflict is only logged. A show time that is absent or unparsable makes the
     * notification due now. Expiry is the show time plus the expires extra in seconds, defaulting
     * to 86,400 (one day).
     */
    private void setTimes(NotificationItem item,
                          String showTsLocal,
                          String showTsUtc,
                          String expires) {
        Date showDate = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (!TextUtils.isEmpty(showTsLocal) && !TextUtils.isEmpty(showTsUtc)) {
            TraceLog.error(65536, "Received push notification with both local & global time");

        }

        try {
            if (!TextUtils.isEmpty(showTsLocal)) {
                showDate = sdf.parse(showTsLocal);
                item.setShowTime(showDate.getTime());
            } else if (!TextUtils.isEmpty(showTsUtc)){
                // The formatter is switched to UTC only for this branch, so the same text parsed
                // here and as a local time differs by the device's offset from UTC.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                showDate = sdf.parse(showTsUtc);
                item.setShowTime(showDate.getTime());
            }
        } catch (ParseException e) {
            TraceLog.logException(65536, e);
        }

        if (null == showDate) {
            showDate = new Date();
            item.setShowTime(showDate.getTime());
        }

        int periodSeconds = 24 * 60 * 60;
        if (!TextUtils.isEmpty(expires)) {
            try {
                // A value that is not an integer keeps the one-day default.
                periodSeconds = Integer.parseInt(expires);
            } catch (NumberFormatException e) {
                // do nothing
            }
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(showDate);
        // Example: expires "3600" puts the expiry one hour after the show time, while "-60" puts
        // it a minute before, and scheduleNotification then skips an item whose expiry has already
        // passed.
        cal.add(Calendar.SECOND, periodSeconds);

        item.setTimeExp(cal.getTimeInMillis());
    }

    /**
     * title, ticker and description are required, and a missing one throws JSONException, which
     * the caller treats as an unparsable message. path is optional and becomes an empty string
     * when absent.
     */
    private void parseMessage(NotificationItem item, String message) throws JSONException {
        JSONObject json = new JSONObject(message);
        item.setTitle(json.getString("title"));
        item.setTicker(json.getString("ticker"));
        item.setMessage(json.getString("description"));
        item.setData(json.optString("path"));
    }
}
