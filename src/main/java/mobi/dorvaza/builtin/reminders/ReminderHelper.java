/*
 * Builds the RemoteViews of reminder bubbles. buildConfirmation packs the receiver, time, date,
 * text, photo URIs, ringtone, request and response into one bundle and passes it to
 * buildConfirmationFromBundle. That method renders the card and, when editable, copies the
 * reminder into cookie bundle 0 of the response and wires the time, date, apply and cancel
 * buttons. The time and date pickers get that same bundle as extras. List rows come either from a
 * database cursor, with a remove broadcast keyed by the reminder's time, or from a cached entry
 * shown veiled.
 */
package mobi.dorvaza.builtin.reminders;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Session;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.alarm.AlarmUtils;
import mobi.dorvaza.builtin.alarm.activities.DateActivity;
import mobi.dorvaza.builtin.alarm.activities.TimeActivity;
import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.ScheduledTime;
import mobi.dorvaza.client.model.Time;
import mobi.dorvaza.format.DateFormats;
import mobi.zenraria.game.android.ru.R;

/**
 * Builds the reminder views: the confirmation (with its cookies in the response) and the list
 * rows. The reminder text is the sources of the request's Text tokens.
 */
public class ReminderHelper {

    /**
     * Joins the sources of the tokens named Text under root, in the order findAll gives them, with
     * single spaces: Text tokens "buy" and "milk" give "buy milk", and no Text tokens give the
     * empty string.
     */
    public static String joinTokenTexts(Token root) {
        ArrayList<String> texts = new ArrayList<String>();
        for (Token token : root.findAll("Text")) {
            texts.add(token.getSource());
        }
        return TextUtils.join(" ", texts);
    }

    /**
     * Writes the reminder into the response's cookies, which approve and cancel read back, and
     * builds the confirmation with its time, date, apply and cancel buttons.
     */
    public static Utterance buildConfirmation(Context ctx, Request request, Response response,
            ResultReceiver receiver, Date date, Time time, String text, String photoUris,
            String ringtone, boolean readOnly) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobi.dorvaza.builtin.alarm.ResultReceiver", receiver);
        bundle.putParcelable(AlarmUtils.extraTime, time);
        bundle.putParcelable(AlarmUtils.extraDate, date);
        bundle.putString("ExtraText", text);
        bundle.putString("ExtraURI", photoUris);
        bundle.putString(AlarmUtils.extraRingtone, ringtone);
        bundle.putParcelable("mobi.dorvaza.builtin.alarm.Request", request);
        bundle.putParcelable("mobi.dorvaza.builtin.alarm.Response", response);
        return buildConfirmationFromBundle(ctx, bundle, readOnly);
    }

    /**
     * The same view from the bundle of the confirmation or of a picker's result; when the bundle
     * holds the response, its cookies are updated and the buttons wired to it.
     */
    public static Utterance buildConfirmationFromBundle(Context ctx, Bundle bundle, boolean readOnly) {
        Time time = bundle.getParcelable(AlarmUtils.extraTime);
        Date date = bundle.getParcelable(AlarmUtils.extraDate);
        String text = bundle.getString("ExtraText");
        // Date and time are combined once into epoch milliseconds; this t feeds the shown time and
        // weekday, the spoken time and the CookieDateTime cookie.
        long t = new ScheduledTime(date, time).getCalendar().getTimeInMillis();

        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.bubble_reminder_confirmation);
        views.setTextViewText(R.id.reminder_text, text);
        views.setTextViewText(R.id.time, DateFormats.timeFormat.format(new java.util.Date(t)));
        views.setTextViewText(R.id.week_day, DateFormats.fullDateWeekdayFormat.format(new java.util.Date(t)));

        Response response = bundle.getParcelable("mobi.dorvaza.builtin.alarm.Response");
        // Read-only cards and bundles without a response get their controls hidden; INVISIBLE
        // keeps the controls' space in the layout.
        if (readOnly || response == null) {
            views.setViewVisibility(R.id.controls, View.INVISIBLE);
        } else {
            // Rewritten on every rebuild, so the cookies follow the latest time, date and text
            // after a picker changes them.
            Bundle cookies = response.getOrCreateBundle(0);
            cookies.putLong("CookieDateTime", t);
            cookies.putString("CookieText", text);
            cookies.putString("CookieURI", bundle.getString("ExtraURI"));
            cookies.putString("CookieRingtone", bundle.getString(AlarmUtils.extraRingtone));
            cookies.putParcelable("CookieResponse", response.getUri());

            // Both pickers get the whole bundle as extras; FLAG_CANCEL_CURRENT cancels an earlier
            // matching PendingIntent, so the current values are the ones delivered.
            Intent timeIntent = new Intent(ctx, TimeActivity.class).replaceExtras(bundle);
            views.setOnClickPendingIntent(R.id.time_button, PendingIntent.getActivity(ctx, 0, timeIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT));
            Intent dateIntent = new Intent(ctx, DateActivity.class).replaceExtras(bundle);
            views.setOnClickPendingIntent(R.id.date_button, PendingIntent.getActivity(ctx, 1, dateIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT));
            // Apply and cancel send the cmd_approve and cmd_cancel commands created on the
            // response, through the command's toPendingIntent.
            views.setOnClickPendingIntent(R.id.btn_draft_apply,
                    response.createCommand(R.id.cmd_approve, 0).toPendingIntent(ctx));
            views.setOnClickPendingIntent(R.id.btn_draft_cancel,
                    response.createCommand(R.id.cmd_cancel, 1).toPendingIntent(ctx));
        }
        String speech = ctx.getString(R.string.speech_reminder_confirm, text,
                DateFormats.timeFormat.format(new java.util.Date(t)));
        // Read-only cards carry no speech; otherwise the confirm prompt with text and time is
        // followed, after a space, by the confirm-or-cancel prompt.
        return new Utterance(views, readOnly ? null : speech + " " + ctx.getString(R.string.speech_confirm_cancel));
    }

    public static RemoteViews buildListItemViewsFromCursor(Context ctx, Session s, Uri uri, Cursor c) {
        // The reminder's time in milliseconds also serves as its id: it goes into the remove URI
        // and, cast to int, becomes the request code.
        long time = c.getLong(c.getColumnIndex("time"));
        RemoteViews item = buildListItem(ctx, time, c.getString(c.getColumnIndex("note")));
        // The remove broadcast carries the session, and setPackage limits its delivery to this
        // package.
        Intent remove = new Intent("mobi.dorvaza.builtin.reminders.ACTION_REMOVE_REMINDER")
                .setData(appendReminderId(uri, time))
                .putExtra("mobi.dorvaza.builtin.reminders.EXTRA_SESSION", s)
                .setPackage(ctx.getPackageName());
        // Each row gets its own request code, so the rows don't share one intent.
        item.setOnClickPendingIntent(R.id.remove, PendingIntent.getBroadcast(ctx, (int) time, remove,
                PendingIntent.FLAG_CANCEL_CURRENT));
        return item;
    }

    /** A removed reminder still in the list's cache: veiled, with no remove button. */
    public static RemoteViews buildListItemViewsFromEntry(Context ctx, Session s, Uri uri, Reminder r) {
        RemoteViews item = buildListItem(ctx, r.time, r.note);
        item.setViewVisibility(R.id.remove, View.INVISIBLE);
        item.setViewVisibility(R.id.veil, View.VISIBLE);
        return item;
    }

    /**
     * Shared row layout for both list sources: note, time and full date, all from the same
     * millisecond value.
     */
    private static RemoteViews buildListItem(Context ctx, long time, String note) {
        RemoteViews item = new RemoteViews(ctx.getPackageName(), R.layout.bubble_reminders_list_item);
        item.setTextViewText(R.id.reminder_text, note);
        item.setTextViewText(R.id.alarm_time, DateFormats.timeFormat.format(new java.util.Date(time)));
        item.setTextViewText(R.id.date, DateFormats.fullDateFormat.format(new java.util.Date(time)));
        return item;
    }

    /** Like AlarmUtils.withAlarmId: the query is replaced by the reminder id. */
    public static Uri appendReminderId(Uri uri, long id) {
        // Any existing query parameters of the list URI are dropped; for a time of 5000 the URI
        // ends with ?mobi.dorvaza.builtin.reminders.EXTRA_ID=5000.
        return uri.buildUpon().clearQuery()
                .appendQueryParameter("mobi.dorvaza.builtin.reminders.EXTRA_ID", String.valueOf(id)).build();
    }
}
