/*
 * Shared helpers for alarms: Intent extra keys, the time arithmetic that finds when a repeating
 * alarm next fires, the hash that identifies an alarm, and the RemoteViews wiring for an alarm
 * editor. nextAlarmTime chooses among per-day candidates from dayAlarmTime, and alarmHash gives
 * the key that AlarmDatabase stores. toggleDay and bindButtons attach PendingIntents that carry
 * the editor's extras Bundle, and withAlarmId puts a hash into the URI that AgentDataReceiver
 * reads.
 */
package mobi.dorvaza.builtin.alarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import java.util.Arrays;
import java.util.Calendar;

import mobi.dorvaza.base.Response;
import mobi.dorvaza.builtin.alarm.activities.DateActivity;
import mobi.dorvaza.builtin.alarm.activities.RingtoneActivity;
import mobi.dorvaza.builtin.alarm.activities.TimeActivity;
import mobi.zenraria.game.android.ru.R;

public class AlarmUtils {

    /**
     * Keys for the editor's extras Bundle; extraHash is also the name of the query parameter in
     * alarm URIs.
     */
    public static String extraHash = "mobi.dorvaza.builtin.alarm.ExtraHash";
    public static String extraDate = "mobi.dorvaza.builtin.alarm.ExtraDate";
    public static String extraTime = "mobi.dorvaza.builtin.alarm.ExtraTime";
    public static String extraDays = "mobi.dorvaza.builtin.alarm.ExtraDays";
    public static String extraRingtone = "mobi.dorvaza.builtin.alarm.ExtraRingtone";
    public static String extraResponseUri = "mobi.dorvaza.builtin.alarm.ExtraResponseUri";

    /**
     * Returns the stored time unchanged when days is null and null when days is empty; otherwise
     * it returns a dayAlarmTime candidate for one of the listed days. A later candidate replaces
     * the current one only if it is earlier and the current one is still in the future. For
     * example, for {MONDAY, FRIDAY} on a Wednesday, Friday of this week beats Monday of next week.
     */
    public static Calendar nextAlarmTime(long time, int[] days) {
        Calendar result = null;
        if (days != null) {

            if (days.length > 0) {
                result = AlarmUtils.dayAlarmTime(days[0], time);

                for (int i = 1; i < days.length; i++) {
                    Calendar tmp = AlarmUtils.dayAlarmTime(days[i], time);

                    if (tmp.before(result) && result.after(Calendar.getInstance())) {
                        result = tmp;
                    }
                }
            }
        } else {
            result = Calendar.getInstance();
            result.setTimeInMillis(time);
        }
        return result;
    }

    /**
     * Arrays.hashCode(null) is 0, so a one-shot alarm's hash equals its time. The hash depends on
     * the order of days: {2, 4} hashes to 31*33+4 = 1027 and {4, 2} to 31*35+2 = 1087.
     */
    public static long alarmHash(long time, int[] days) {
        return time ^ Arrays.hashCode(days);
    }

    /**
     * Puts the hour, minute and second of time on the given weekday of the current week, keeping
     * the current milliseconds. If that falls before now rounded up to second 59, it moves one
     * week ahead. For example, at 10:30:12 the limit is 10:30:59, so an alarm for 10:30:00 today
     * becomes next week's.
     */
    public static Calendar dayAlarmTime(int day, long time) {
        Calendar currTime = Calendar.getInstance();
        currTime.set(Calendar.SECOND, 59);

        Calendar currDayTime = Calendar.getInstance();
        currDayTime.setTimeInMillis(time);

        //alarm is in future on this week?
        Calendar calAlarm = Calendar.getInstance();
        // Calendar moves to that weekday within the current week, whose first day depends on the
        // locale, so the result can land before or after today.
        calAlarm.set(Calendar.DAY_OF_WEEK, day);
        calAlarm.set(Calendar.HOUR_OF_DAY, currDayTime.get(Calendar.HOUR_OF_DAY));
        calAlarm.set(Calendar.MINUTE, currDayTime.get(Calendar.MINUTE));
        calAlarm.set(Calendar.SECOND, currDayTime.get(Calendar.SECOND));

        if (calAlarm.before(currTime)) {
            calAlarm.add(Calendar.WEEK_OF_MONTH, 1);
        }

        return calAlarm;
    }

    /**
     * day is a Calendar constant (SUNDAY = 1 to SATURDAY = 7) that picks one of seven views; any
     * other value changes nothing.
     */
    public static void setDayBackground(RemoteViews alarmView, int day, boolean setOn) {
        switch (day) {
            case Calendar.SUNDAY:
                alarmView.setInt(R.id.sunday, "setBackgroundResource",
                        setOn ? R.color.alarm_day_selected : R.color.alarm_day_not_selected);
                break;
            case Calendar.MONDAY:
                alarmView.setInt(R.id.monday, "setBackgroundResource",
                        setOn ? R.color.alarm_day_selected : R.color.alarm_day_not_selected);
                break;
            case Calendar.TUESDAY:
                alarmView.setInt(R.id.tuesday, "setBackgroundResource",
                        setOn ? R.color.alarm_day_selected : R.color.alarm_day_not_selected);
                break;
            case Calendar.WEDNESDAY:
                alarmView.setInt(R.id.wednesday, "setBackgroundResource",
                        setOn ? R.color.alarm_day_selected : R.color.alarm_day_not_selected);
                break;
            case Calendar.THURSDAY:
                alarmView.setInt(R.id.thursday, "setBackgroundResource",
                        setOn ? R.color.alarm_day_selected : R.color.alarm_day_not_selected);
                break;
            case Calendar.FRIDAY:
                alarmView.setInt(R.id.friday, "setBackgroundResource",
                        setOn ? R.color.alarm_day_selected : R.color.alarm_day_not_selected);
                break;
            case Calendar.SATURDAY:
                alarmView.setInt(R.id.saturday, "setBackgroundResource",
                        setOn ? R.color.alarm_day_selected : R.color.alarm_day_not_selected);
                break;
        }
    }

    /**
     * dayLabels is indexed by day - 1, so entry 0 is Sunday's label. Each label needs at least two
     * characters because the first two are made bold, and days must not be null. Views for days
     * not in the list keep their text and color.
     */
    public static void setDayLabels(RemoteViews alarmView, int[] days, int labelColor, String[] dayLabels) {
        for (int day : days) {
            SpannableString text = new SpannableString(dayLabels[day - 1]);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);

            switch (day) {
                case Calendar.SUNDAY:
                    alarmView.setTextColor(R.id.sunday, labelColor);
                    alarmView.setTextViewText(R.id.sunday, text);
                    break;
                case Calendar.MONDAY:
                    alarmView.setTextColor(R.id.monday, labelColor);
                    alarmView.setTextViewText(R.id.monday, text);
                    break;
                case Calendar.TUESDAY:
                    alarmView.setTextColor(R.id.tuesday, labelColor);
                    alarmView.setTextViewText(R.id.tuesday, text);
                    break;
                case Calendar.WEDNESDAY:
                    alarmView.setTextColor(R.id.wednesday, labelColor);
                    alarmView.setTextViewText(R.id.wednesday, text);
                    break;
                case Calendar.THURSDAY:
                    alarmView.setTextColor(R.id.thursday, labelColor);
                    alarmView.setTextViewText(R.id.thursday, text);
                    break;
                case Calendar.FRIDAY:
                    alarmView.setTextColor(R.id.friday, labelColor);
                    alarmView.setTextViewText(R.id.friday, text);
                    break;
                case Calendar.SATURDAY:
                    alarmView.setTextColor(R.id.saturday, labelColor);
                    alarmView.setTextViewText(R.id.saturday, text);
                    break;
            }
        }
    }

    /**
     * Opens the time, date and ringtone editors with the editor's extras, and binds the apply and
     * cancel buttons.
     */
    public static void bindButtons(Context context, Response response, Bundle extras, RemoteViews alarmView) {

        Intent time = new Intent(context, TimeActivity.class);
        copyExtras(extras, time);
        alarmView.setOnClickPendingIntent(R.id.time_button, PendingIntent
                .getActivity(context, 0, time, PendingIntent.FLAG_CANCEL_CURRENT));

        Intent date = new Intent(context, DateActivity.class);
        copyExtras(extras, date);
        alarmView.setOnClickPendingIntent(R.id.date_button, PendingIntent
                .getActivity(context, 0, date, PendingIntent.FLAG_CANCEL_CURRENT));

        Intent sound = new Intent(context, RingtoneActivity.class);
        copyExtras(extras, sound);
        alarmView.setOnClickPendingIntent(R.id.ringtone_button, PendingIntent
                .getActivity(context, 0, sound, PendingIntent.FLAG_CANCEL_CURRENT));

        Intent okButton = new Intent("mobi.dorvaza.builtin.alarm.ACTION_CREATE_ALARM");
        copyExtras(extras, okButton);
        alarmView.setOnClickPendingIntent(R.id.btn_draft_apply,
                PendingIntent.getBroadcast(context,
                        (int) System.currentTimeMillis(), okButton, 0));

        Intent cancelButton = new Intent("mobi.dorvaza.builtin.alarm.ACTION_CANCEL_ALARM");
        copyExtras(extras, cancelButton);
        alarmView.setOnClickPendingIntent(R.id.btn_draft_cancel,
                PendingIntent.getBroadcast(context,
                        (int) System.currentTimeMillis(), cancelButton, 0));

        // These replace the broadcast intents bound just above to the same two buttons, so a click
        // fires the response command with the given id.
        alarmView.setOnClickPendingIntent(R.id.btn_draft_apply,
                response.createCommand(R.id.cmd_approve, 0).toPendingIntent(context));
        alarmView.setOnClickPendingIntent(R.id.btn_draft_cancel,
                response.createCommand(R.id.cmd_cancel, 1).toPendingIntent(context));

    }

    /**
     * Binds resId to a broadcast whose extras hold the weekdays with day switched: added at the
     * end if absent, removed if present, except that the only remaining day is kept. For example,
     * {2, 4} toggling 4 gives {2}, toggling 6 gives {2, 4, 6}, and {2} toggling 2 stays {2}.
     * extraDays must be present, and extraDate is set to null in the copy.
     */
    public static void toggleDay(Context context, RemoteViews alarmView, Bundle extras, int resId, int day) {
        Bundle extrasForDay = new Bundle(extras);

        int[] weekDays = extras.getIntArray(extraDays);

        boolean doc = true;
        for (int i : weekDays) {
            if (i == day) {
                doc = false;
                break;
            }
        }

        int[] weekDaysResult = null;
        if (doc) {
            // Appending keeps the order in which days were toggled, and alarmHash is sensitive to
            // that order.
            weekDaysResult = Arrays.copyOf(weekDays, weekDays.length + 1);
            weekDaysResult[weekDays.length] = day;
        } else {
            if (weekDays.length > 1) {
                weekDaysResult = new int[weekDays.length - 1];
                int ind = 0;
                for (int i = 0; i < weekDays.length; i++) {

                    if (weekDays[i] != day) {
                        weekDaysResult[ind] = weekDays[i];
                        ind++;
                    }
                }
            } else {
                weekDaysResult = Arrays.copyOf(weekDays, weekDays.length);
            }
        }
        extrasForDay.putIntArray(extraDays, weekDaysResult);
        extrasForDay.putParcelable(extraDate, null);
        Intent weekDaySwitch = new Intent("mobi.dorvaza.builtin.alarm.ACTION_DATA_CHANGED");
        weekDaySwitch.replaceExtras(extrasForDay);
        // One request code per day: the seven toggles differ only in extras, which don't tell
        // PendingIntents apart.
        alarmView.setOnClickPendingIntent(resId,
                PendingIntent.getBroadcast(context,
                        day, weekDaySwitch, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static void copyExtras(Bundle extras, Intent intent) {
        // Replaces any extras already on the intent with those of the Bundle.
        intent.replaceExtras(extras);
    }

    public static Uri withAlarmId(Uri uri, long hash) {
        StringBuilder uriStr = new StringBuilder(uri.toString());
        int ind = uriStr.lastIndexOf("?");

        if (ind != -1) {
            uriStr.replace(ind, uriStr.length(), "");
        }
        Uri.Builder builtUri = Uri.parse(uriStr.toString()).buildUpon();
        builtUri.appendQueryParameter(AlarmUtils.extraHash, "" + hash);
        return builtUri.build();
    }
}
