/*
 * Handles reminder commands for the assistant: it builds reminders from parsed tokens, cookie
 * values or a shared photo, asks the user to confirm, and on approval writes them to
 * ReminderDatabase and retracts WakeUpReceiver. Confirmation state travels between requests in
 * request cookies, and results from the confirmation views come back through responseReceiver.
 * Listing reads every row, merges it with a static cache keyed by time and renders one list
 * bubble. The remove buttons send a broadcast that removeReceiver, registered in onCreate, turns
 * into a database delete followed by a redraw of the list.
 */
package mobi.dorvaza.builtin.reminders;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Session;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.base.content.SpeechAnnotations;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.ConfigAwareAgent;
import mobi.dorvaza.builtin.alarm.AlarmUtils;
import mobi.dorvaza.builtin.alarm.WakeUpReceiver;
import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.ScheduledTime;
import mobi.dorvaza.client.model.Time;
import mobi.dorvaza.client.resolvers.DateParser;
import mobi.dorvaza.client.resolvers.TimeParser;
import mobi.dorvaza.format.DateFormats;
import mobi.zenraria.game.android.ru.R;

public class RemindersAgent extends ConfigAwareAgent {
    /**
     * Static, so it outlives any one agent instance, and keyed by reminder time, so of two rows
     * with the same time only the last one read is kept. It is filled only when empty and cleared
     * only by the list command, so entries deleted later remain in it.
     */
    private static HashMap<Long, Reminder> reminders = new HashMap<Long, Reminder>();

    /**
     * With a null handler, onReceiveResult runs on whichever thread sends the result; only
     * RESULT_OK updates the earlier response, and any other code is dropped.
     */
    private ResultReceiver responseReceiver = new ResultReceiver(null){
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == Activity.RESULT_OK) {
                replyWithUtterance(resultData, false);
            }
        };
    };

    private BroadcastReceiver removeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Uri uri = intent.getData();

            // The reminder id comes from the query of the data uri; a missing or non-numeric value
            // makes Long.valueOf throw NumberFormatException.
            Long id = Long.valueOf(uri.getQueryParameter("mobi.dorvaza.builtin.reminders.EXTRA_ID"));
            Session session = intent.getParcelableExtra("mobi.dorvaza.builtin.reminders.EXTRA_SESSION");

            // id -1 removes all reminders
            if (id.longValue() == -1) {
                ReminderDatabase.getInstance(context).clearAll();
            } else {
                // removeReminder matches this value against the time column, so a row is deleted
                // only when the value in the uri equals the reminder's stored time.
                ReminderDatabase.getInstance(context).removeReminder(id);
            }

            // Re-display the reminder list after the removal
            showReminderList(session, uri, true);
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter("mobi.dorvaza.builtin.reminders.ACTION_REMOVE_REMINDER");
        // With a data scheme set, only intents whose data uri uses the assist scheme match; an
        // intent without data is not delivered.
        filter.addDataScheme("assist");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver registered for app-specific broadcasts must declare whether
            // it is exported; RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
            registerReceiver(removeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(removeReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registration in onCreate so the receiver does not outlive the agent.
        unregisterReceiver(removeReceiver);
    }

    @Override
    protected void onCommand(Request request) {
        switch (request.getCommandId()) {
            case R.id.cmd_reminders_list:
                // Emptying the cache makes showReminderList reload it from the database, so a
                // fresh listing shows only stored rows.
                reminders.clear();
                listReminders(request);
                break;

            case R.id.cmd_reminder_create:
                createReminder(request);
                break;

            // Reply to the modal text prompt: the spoken words become the note and the time comes
            // from cookies.
            case R.id.cmd_plain_text:
                createFromCookies(request);
                break;

            case R.id.cmd_approve:
                approveReminder(request);
                break;

            case R.id.cmd_cancel:
                cancelReminder(request);
                break;

            case R.id.cmd_reminder:
                Uri uri = request.getCommandUri();
                String note = uri.getQueryParameter("text");
                String time = uri.getQueryParameter("time");
                // The time query parameter is in epoch milliseconds, and this one value feeds both
                // the Time and the Date; a missing or non-numeric value throws
                // NumberFormatException.
                long _time = new Long(time);
                Time time2 = new Time(_time);
                Date date = new Date(_time);
                promptConfirmation(request, note, time2, date, "");
                break;

            default:
        }
    }

    @Override
    protected void dispatchAction(String action, Request request) {
        // A shared item becomes a photo reminder; every other action keeps the base class
        // handling.
        if (Intent.ACTION_SEND.equals(action)) {
            addPhotoReminder(request);

        } else {
            super.dispatchAction(action, request);
        }
    }

    private void addPhotoReminder(Request request) {
        // The content is cast to Uri, and its string form is stored as the photo uris.
        Uri uri = (Uri) request.getContent();

        String text = getString(R.string.reminder_photo_default);

        Calendar calendar = GregorianCalendar.getInstance();
        // Sets tomorrow at 12:00. The calendar is lenient, so the day after the last of a month
        // rolls into the next month: 31 January becomes 1 February. Seconds and milliseconds keep
        // their current values because this set overload does not touch them.
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE) + 1, 12, 0);

        Time time = new Time(calendar);
        Date date = new Date(calendar);

        promptConfirmation(request, text, time, date, uri.toString());
    }

    @Override
    protected void onModalCancel(Request request) {
        Response response = request.createResponse();
        response.setPayload(getString(R.string.reminder_creation_cancelled));
        request.respond(response);
    }

    @Override
    protected void onModalFail(Request request) {
        // A failed modal is reported the same way as an explicit cancel, with the red bubble.
        cancelReminder(request);
    }

    private void createFromCookies(Request request) {
        String text = ReminderHelper.joinTokenTexts(request.getTokens());

        // Both keys hold the same combined timestamp written by createReminder; a missing key
        // gives 0, the epoch.
        long timeMillis = request.getCookies().getLong("CookieTime", 0L);
        Time time = new Time(timeMillis);
        long dateMillis = request.getCookies().getLong("CookieDate", 0L);
        Date date = new Date(dateMillis);
        promptConfirmation(request, text, time, date, "");
    }

    private void createReminder(Request request) {
        Token dateToken = request.getTokens().find("Date"),
                timeToken = request.getTokens().find("Time");

        String text = ReminderHelper.joinTokenTexts(request.getTokens());

        Time time = TimeParser.getInstance().parse(timeToken);
        Date date = DateParser.getInstance().parse(dateToken);

        // Without a parsed time the reminder goes to the next whole hour: at 14:37 the calendar
        // becomes 15:00, and at 23:40 it becomes 00:00 on the following day.
        if (null == time) {
            Calendar calendar = GregorianCalendar.getInstance();
            // round to next hour
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            time = new Time(calendar);
            // The date is taken from the same calendar only when no date was parsed either, so a
            // spoken date is kept, and otherwise the rolled-over day after 23:40 is used.
            if (null == date) {
                date = new Date(calendar);
            }
        }

        ScheduledTime scheduledTime = new ScheduledTime(date, time);

        // An empty note cannot be confirmed, so the user is asked for the text and the computed
        // moment is parked in cookies for createFromCookies.
        if (text == null || text.equals("")) {
            // modal prompt
            Response response = request.createResponse();
            response.setStatusSeventeen(R.xml.mod_builtin_reminders_modal_text);
            response.setPayload(getString(R.string.bubble_reminder_qualify_text));

            long timestamp = scheduledTime.getCalendar().getTimeInMillis();

            response.putLong(0, "CookieTime", timestamp);
            response.putLong(0, "CookieDate", timestamp);
            request.respond(response);

        } else {

            promptConfirmation(request, text, scheduledTime.time, scheduledTime.date, "");
        }
    }

    private void cancelReminder(Request request) {
        int textColor = 0xff6b726e;

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.bubble_text_with_icon);
        views.setInt(R.id.bubble, "setBackgroundResource", R.color.bg_bubble_out_system_red);
        views.setTextViewText(R.id.bubble_text, getString(R.string.reminder_cancelled));
        views.setTextColor(R.id.bubble_text, textColor);
        views.setInt(R.id.bubble_icon, "setBackgroundResource", R.drawable.ic_builtin_reminder);

        // All values are read from the request cookies; a missing CookieDateTime yields 0, so both
        // the Time and the Date show the epoch.
        Bundle bundle = request.getCookies();
        long t = bundle.getLong("CookieDateTime", 0L);
        Date date = new Date(t);
        Time time = new Time(t);

        Bundle bundle2 = new Bundle();

        bundle2.putString("ExtraText", bundle.getString("CookieText"));
        bundle2.putString("ExtraURI", bundle.getString("CookieURI"));
        bundle2.putParcelable(AlarmUtils.extraTime, time);
        bundle2.putParcelable(AlarmUtils.extraDate, date);


        // Rebuilds the confirmation from the cookie values and sends it to the uri in
        // CookieResponse, updating the earlier confirmation bubble rather than adding one.
        Utterance utterance3 = ReminderHelper.buildConfirmationFromBundle(this, bundle2, true);

        // Uri of the earlier response that gets updated
        Uri uri = bundle.getParcelable("CookieResponse");

        Response response = new Response(uri);
        response.setPayload(utterance3);

        Session session = request.getSession();
        session.sendResponse2(response);

        // A second, new response carries the red cancelled bubble and its spoken text.
        Utterance utterance = new Utterance(views, getString(R.string.speech_reminder_canceled));
        response = request.createResponse();
        response.setPayload(utterance);
        request.respond(response);
    }

    private void approveReminder(Request request) {
        Bundle bundle = request.getCookies();

        // Add reminder to the database; extract values from Bundle
        long time = bundle.getLong("CookieDateTime", 0L);
        String text = bundle.getString("CookieText");
        String uris = bundle.getString("CookieURI");
        String ringtone = bundle.getString("CookieRingtone");

        // The reminder is stored before any reply is built, and the returned row id is not used.
        ReminderDatabase.getInstance(this).addReminder(time, text, uris, ringtone);

        // Create confirmation views and Utterance for the application
        int textColor = 0xff48adca;

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.bubble_text_with_icon);
        views.setInt(R.id.bubble, "setBackgroundResource", R.color.bg_bubble_out_system_green);
        views.setTextViewText(R.id.bubble_text, getString(R.string.reminder_created));
        views.setTextColor(R.id.bubble_text, textColor);
        views.setInt(R.id.bubble_icon, "setBackgroundResource", R.drawable.ic_builtin_reminder);

        // The same cookie as time above; one millisecond value gives both the Date and the Time.
        long t = bundle.getLong("CookieDateTime", 0L);
        Date date = new Date(t);
        Time time3 = new Time(t);

        Bundle bundle2 = new Bundle();

        bundle2.putString("ExtraText", bundle.getString("CookieText"));
        bundle2.putString("ExtraURI", bundle.getString("CookieURI"));
        bundle2.putParcelable(AlarmUtils.extraTime, time3);
        bundle2.putParcelable(AlarmUtils.extraDate, date);
        // Unlike cancelReminder, this bundle also carries the ringtone.
        bundle2.putString(AlarmUtils.extraRingtone, bundle.getString("CookieRingtone"));

        Utterance utterance3 = ReminderHelper.buildConfirmationFromBundle(this, bundle2, true);

        // Uri of the earlier response that gets updated
        Uri uri = bundle.getParcelable("CookieResponse");

        Response response = new Response(uri);
        response.setPayload(utterance3);

        Session session = request.getSession();
        session.sendResponse2(response);


        Utterance utterance = new Utterance(views, getString(R.string.speech_reminder_created));

        // Tell WakeUpReceiver to retract
        Intent intent = new Intent(this, WakeUpReceiver.class);
        // Addressed to WakeUpReceiver by class, so only that receiver gets the RETRACT action.
        intent.setAction("mobi.dorvaza.builtin.alarm.intent.action.RETRACT");
        sendBroadcast(intent);

        // Respond with confirmation
        response = request.createResponse();
        response.setPayload(utterance);
        request.respond(response);
    }

    /**
     * Every creation path ends here: the text, time, date and photo uris go to ReminderHelper,
     * which builds the confirmation payload together with responseReceiver, whose RESULT_OK leads
     * to replyWithUtterance.
     */
    private void promptConfirmation(Request request, String text, Time time, Date date, String photoUris) {
        Response response;

        response = request.createResponse();
        // Sets CookieTime and CookieDate to null, replacing any values the modal text prompt left.
        response.putNull(0, "CookieTime");
        response.putNull(0, "CookieDate");
        response.setStatusSixteen(R.xml.mod_confirm);

        response.setPayload(ReminderHelper.buildConfirmation(this, request,
                response, responseReceiver, date, time, text, photoUris, null, false));
        request.respond(response);
    }

    // This is called by ResultReceiver
    private void replyWithUtterance(Bundle bundle, boolean cancelled) {
        // The bundle must carry the originating Request and Response under the alarm keys; the
        // payload of that response is swapped for the rebuilt utterance and sent as an update, not
        // as a new reply.
        Utterance utterance = ReminderHelper.buildConfirmationFromBundle(this, bundle, cancelled);

        // Retrieve originating Request and Response from bundle and send the utterance
        Request request = bundle.getParcelable("mobi.dorvaza.builtin.alarm.Request");
        Response response = bundle.getParcelable("mobi.dorvaza.builtin.alarm.Response");

        response.setPayload(utterance);
        request.updateResponse(response);
    }

    private void listReminders(Request request) {
        Session session = request.getSession();
        Uri uri = request.getResponseUri();

        // This cursor only tests for rows; showReminderList runs its own query.
        Cursor cursor = ReminderDatabase.getInstance(this).queryAll();

        if (!cursor.moveToFirst()) {
            String text = getString(R.string.reminders_empty);
            // With no rows, a plain text reply takes the place of the list bubble.
            request.respond((Object) text);

        } else {
            showReminderList(session, uri, false);
        }
        cursor.close();
    }

    private void showReminderList(Session session, Uri uri, boolean showCancelled) {
        Cursor cursor = ReminderDatabase.getInstance(this).queryAll();
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.bubble_reminders_list_container);

        int count = 0;

        // The cache is loaded only when empty; otherwise it keeps entries from an earlier listing,
        // including rows removed since then.
        if (reminders.isEmpty()) {
            if (cursor.moveToFirst()) {
                do {
                    Reminder r = new Reminder();
                    r.time = cursor.getLong(cursor.getColumnIndex("time"));
                    r.note = cursor.getString(cursor.getColumnIndex("note"));
                    r.uris = cursor.getString(cursor.getColumnIndex("uris"));
                    reminders.put(r.time, r);
                } while (cursor.moveToNext());
            } // else cursor is empty
        }
        // Removed reminders stay in the cache, shown veiled, but are not counted.
        count = cursor.getCount();

        // Times of the rows still in the database, used below to skip cache entries that the
        // cursor already drew.
        ArrayList<Long> alarmTimes = new ArrayList<Long>();

        String speechResponse = SpeechAnnotations.pickRandomString(getResources(), R.array.speech_reminder_list) + "... ";
        StringBuilder textResponse = new StringBuilder(speechResponse);

        // one list item per stored reminder
        if (cursor.moveToFirst()) {
            do {
                alarmTimes.add(cursor.getLong(cursor.getColumnIndex("time")));
                RemoteViews remoteViews = ReminderHelper.buildListItemViewsFromCursor(this, session, uri, cursor);
                views.addView(R.id.container, remoteViews);

                long timeMillis = cursor.getLong(cursor.getColumnIndex("time"));
                String note = cursor.getString(cursor.getColumnIndex("note"));

                ScheduledTime scheduledTime = new ScheduledTime(timeMillis);

                // The speech gets one formatted item per row, with the note, the clock time and
                // the day with short month, appended after the random intro.
                textResponse.append(getString(R.string.speech_reminder_list_item_fmt,
                        note,
                        DateFormats.timeFormat.format(scheduledTime.time.toCalendar().getTime()),
                        scheduledTime.date.format2("dd MMM")));
            } while (cursor.moveToNext());
        }

        // Cache entries whose time is no longer in the database are drawn from the cached Reminder
        // instead of the cursor; contains compares the boxed Long values with equals.
        for (Long key : reminders.keySet()) {
            Reminder r = reminders.get(key);

            if (!alarmTimes.contains(key)) {
                RemoteViews remoteViews = ReminderHelper.buildListItemViewsFromEntry(this, session, uri, r);
                views.addView(R.id.container, remoteViews);
            }
        }

        Resources res = getResources();
        // The count is both the plural selector and the formatted number, so 3 picks the plural
        // form and prints 3.
        String string = res.getQuantityString(R.plurals.reminder_plurals, count, count);

        // Show the number of reminders
        views.setTextViewText(R.id.reminders_count, string);

        // id -1 makes the remove_all button remove every reminder
        Uri uri2 = ReminderHelper.appendReminderId(uri, -1L);

        // This broadcast reaches removeReceiver only if uri2 keeps the assist scheme that the
        // filter requires; the session rides along so the redrawn list goes to the same session.
        Intent cancelIntent = new Intent("mobi.dorvaza.builtin.reminders.ACTION_REMOVE_REMINDER");
        cancelIntent.putExtra("mobi.dorvaza.builtin.reminders.EXTRA_SESSION", session);
        cancelIntent.setData(uri2);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                cancelIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        views.setOnClickPendingIntent(R.id.remove_all, pendingIntent);

        cursor.close();

        // Create response utterance
        Utterance utterance = new Utterance(views, showCancelled ? getText(R.string.reminder_cancelled) : textResponse.toString());

        // Addressed by uri2, the list uri with the -1 id appended.
        Response response = new Response(uri2);
        response.setPayload(utterance);

        // After a removal the shown list is updated, otherwise it is sent as a new response
        if (showCancelled) {
            session.sendResponse2(response);
        } else {
            session.sendResponse(response);
        }
    }
}
