/*
 * Voice agent for alarms: it turns parsed speech tokens into a confirmation bubble, stores an
 * alarm on approval, and lists stored alarms with per-row and remove-all buttons. A request goes
 * to createSingleAlarm or createPeriodAlarm, which pack session, response URI, date or days and
 * time into a Bundle and send a confirmation whose response bundle holds time millis, days and
 * ringtone. cmd_approve then reads those values from the request extras and writes the alarm to
 * AlarmDatabase. A static cache of alarm bundles keyed by time hash lets the list show alarms
 * removed since it was first built, as veiled rows.
 */
package mobi.dorvaza.builtin.alarm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;

import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Session;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.base.content.SpeechAnnotations;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.ConfigAwareAgent;
import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.Meridiem;
import mobi.dorvaza.client.model.ScheduledTime;
import mobi.dorvaza.client.model.Time;
import mobi.dorvaza.client.resolvers.DateParser;
import mobi.dorvaza.client.resolvers.TimeParser;
import mobi.dorvaza.format.DateFormats;
import mobi.zenraria.game.android.ru.R;

public class AlarmAgent extends ConfigAwareAgent {

  /**
   * Cache of alarm rows as Bundles keyed by time hash, shared by all instances. Cleared on each
   * cmd_alarm_list and filled only when empty, so rows deleted afterwards stay in it.
   */
  private static HashMap<Long, Bundle> alarmBundles = new HashMap<Long, Bundle>();

  /**
   * With a null Handler, results run on the thread that delivers them instead of being posted to a
   * looper. Only RESULT_OK rebuilds the confirmation, from the Bundle received; this receiver is
   * itself stored in each confirmation Bundle.
   */
  private ResultReceiver resultReceiver = new ResultReceiver(null) {
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
      if (resultCode == Activity.RESULT_OK) {
        confirmFromBundle(resultData);
      }
    }
  };

  private BroadcastReceiver dataChangedReceiver = new AgentExtrasReceiver(this);
  private BroadcastReceiver removeAlarmReceiver = new AgentDataReceiver(this);

  @Override
  public void onCreate() {
    super.onCreate();

    registerReceiver(dataChangedReceiver, new IntentFilter("mobi.dorvaza.builtin.alarm.ACTION_DATA_CHANGED"));

    IntentFilter removeFilter = new IntentFilter("mobi.dorvaza.builtin.alarm.ACTION_REMOVE_ALARM");
    // Adding a data scheme means the filter only matches intents whose data URI has that scheme;
    // an intent with no data will not match.
    removeFilter.addDataScheme("assist");
    // RECEIVER_NOT_EXPORTED exists from API 33; older releases use the two-argument overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(removeAlarmReceiver, removeFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(removeAlarmReceiver, removeFilter);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Must mirror the registrations in onCreate, or the receivers stay registered after the
    // service is destroyed.
    unregisterReceiver(removeAlarmReceiver);
    unregisterReceiver(dataChangedReceiver);
  }

  @Override
  protected void onCommand(Request request) {
    switch (request.getCommand()) {
      case R.id.cmd_alarm:
        dispatchAlarmRequest(request);
        break;
      case R.id.cmd_alarm_list:
        // Clearing first makes the cache refill from current rows, so a freshly requested list has
        // no veiled entries.
        alarmBundles.clear();
        Uri uri = request.getResponseUri();
        showAlarmList(request.getSession(), uri, false);
        break;
      case R.id.cmd_approve:
        createAlarm(request);
        break;
      case R.id.cmd_cancel:
        cancelAlarm(request);
        break;
    }
  }

  /**
   * Stores an approved alarm. The confirmation is re-sent first with its controls hidden, then the
   * row is written, WakeUpReceiver is told to retract, and a green created bubble with speech
   * answers the request itself.
   */
  private void createAlarm(Request request) {
    AlarmDatabase db = AlarmDatabase.getInstance(this);
    Bundle extras = request.getExtras();

    int[] days = extras.getIntArray(AlarmUtils.extraDays);
    // A missing time reads as 0, the epoch.
    long time = extras.getLong(AlarmUtils.extraTime, 0L);
    String ringtone = extras.getString(AlarmUtils.extraRingtone);
    replyWithConfirmation(request);

    Calendar cal = GregorianCalendar.getInstance();
    cal.setTimeInMillis(time);
    // Dropping milliseconds makes 07:00:00.357 and 07:00:00.912 both become 07:00:00.000, so ids
    // derived from the time match.
    cal.set(Calendar.MILLISECOND, 0);
    time = cal.getTimeInMillis();

    // A null days array marks a one-off alarm, whose id is its own time in millis; a repeating
    // alarm gets its id from AlarmUtils.alarmHash over time and days, and its real_time is then
    // set to the next matching occurrence.
    if (days == null) {
      db.insertAlarm(time, time, ringtone, null);
    } else {
      long alarmId = AlarmUtils.alarmHash(time, days);
      db.insertAlarm(alarmId, time, ringtone, days);
      Calendar nextTime = AlarmUtils.nextAlarmTime(time, days);
      db.updateRealTime(alarmId, nextTime.getTimeInMillis());
    }

    // Explicit broadcast to WakeUpReceiver with the RETRACT action, sent after the database
    // changes.
    Intent retract = new Intent(this, WakeUpReceiver.class);
    retract.setAction("mobi.dorvaza.builtin.alarm.intent.action.RETRACT");
    sendBroadcast(retract);

    RemoteViews bubble = new RemoteViews(getPackageName(), R.layout.bubble_text_with_icon);

    bubble.setInt(R.id.bubble, "setBackgroundResource", R.color.bg_bubble_out_system_green);
    bubble.setTextViewText(R.id.bubble_text, getString(R.string.alarm_created));
    bubble.setInt(R.id.bubble_text, "setTextColor", 0xff48adca);
    bubble.setInt(R.id.bubble_icon, "setBackgroundResource", R.drawable.ic_builtin_alarm);

    Utterance utterance = new Utterance(bubble, getString(R.string.speech_alarm_created));
    Response response = request.getResponse();
    response.setPayload(utterance);
    request.reply(response);
  }

  /**
   * Declining only updates the conversation: the confirmation is re-sent without controls and a
   * red cancelled bubble answers the request; no database row is touched here.
   */
  private void cancelAlarm(Request request) {
    replyWithConfirmation(request);

    RemoteViews bubble = new RemoteViews(getPackageName(), R.layout.bubble_text_with_icon);

    bubble.setInt(R.id.bubble, "setBackgroundResource", R.color.bg_bubble_out_system_red);
    bubble.setTextViewText(R.id.bubble_text, getString(R.string.alarm_cancelled));
    bubble.setInt(R.id.bubble_text, "setTextColor", 0xff6b726e);
    bubble.setInt(R.id.bubble_icon, "setBackgroundResource", R.drawable.ic_builtin_alarm);

    Utterance utterance = new Utterance(bubble, getString(R.string.speech_alarm_canceled));
    Response response = request.getResponse();
    response.setPayload(utterance);
    request.reply(response);
  }

  /**
   * Re-renders the pending confirmation from request extras with returnNull true, which hides the
   * controls, and sends it through sendResponse2 to the stored response URI rather than replying
   * to the request.
   */
  private void replyWithConfirmation(Request request) {
    RemoteViews bubble;
    Bundle extras = request.getExtras();
    int[] days = extras.getIntArray(AlarmUtils.extraDays);
    long time = extras.getLong(AlarmUtils.extraTime, 0L);
    String ringtone = extras.getString(AlarmUtils.extraRingtone);
    Uri responseUri = extras.getParcelable(AlarmUtils.extraResponseUri);

    if (days != null) {
      bubble = buildPeriodView(days, time, ringtone, true);
    } else {
      bubble = buildSingleView(ringtone, time, true);
    }
    Response response = new Response(responseUri);
    response.setPayload(bubble);
    request.getSession().sendResponse2(response);
  }

  private void dispatchAlarmRequest(Request request) {
    Token token = request.getToken();
    Uri uri = request.getResponseUri();

    // Token names other than these two fall through with no reply.
    if ("SimpleAlarm".equals(token.getName())) {
      createSingleAlarm(request, uri);
    } else if ("PeriodAlarm".equals(token.getName())) {
      createPeriodAlarm(request, uri);
    }
  }

  /**
   * A null date marks a repeating alarm, since schedulePeriodAlarm stores extraDate as null and
   * createSingleAlarm stores the first parsed date.
   */
  void confirmFromBundle(Bundle bundle) {
    Date date = bundle.getParcelable(AlarmUtils.extraDate);
    if (date == null) {
      sendPeriodConfirmation(bundle, true);
    } else {
      sendSingleConfirmation(bundle, true);
    }
  }

  private void createPeriodAlarm(Request request, Uri uri) {
    Token timeToken = request.getToken().find("Time");
    Time time = TimeParser.getInstance().parse(timeToken);
    // No parsable time defaults to 7:00 AM.
    if (time == null) {
      time = new Time(7, 0, 0, Meridiem.AM);
    }

    Token wakeDays = request.getToken().find("WakeDays");
    if (wakeDays != null) {
      // Values are Calendar day constants with Sunday as 1: weekdays are 2 to 6, Monday to Friday,
      // and weekends 1 and 7. Any other WakeDays value returns without sending anything.
      switch (wakeDays.getIntValue()) {
        case 0: { // weekdays
          int[] days = {2, 3, 4, 5, 6};
          schedulePeriodAlarm(request.getSession(), uri, days, time);
          break;
        }
        case 1: { // weekends
          int[] days = {1, 7};
          schedulePeriodAlarm(request.getSession(), uri, days, time);
          break;
        }
      }
      return;
    }

    ArrayList<Token> dateTokens = new ArrayList<Token>(request.getToken().findAll("DateWeek"));
    // No WakeDays and no DateWeek tokens means every day, 1 to 7.
    if (dateTokens.isEmpty()) {
      int[] days = {1, 2, 3, 4, 5, 6, 7};
      schedulePeriodAlarm(request.getSession(), uri, days, time);
      return;
    }

    // Each DateWeek token's int value is taken as a day constant in token order; duplicates are
    // kept.
    int[] days = new int[dateTokens.size()];
    for (int i = 0; i < days.length; ++i) {
      Token dateWeek = dateTokens.get(i);
      days[i] = dateWeek.getIntValue();
    }
    schedulePeriodAlarm(request.getSession(), uri, days, time);
  }

  /**
   * The Bundle holds the receiver, session and Time object so a later RESULT_OK can rebuild the
   * same confirmation; extraTime here is a Time, while the response bundle built from it stores
   * millis.
   */
  private void schedulePeriodAlarm(Session session, Uri uri, int[] days, Time time) {
    Bundle bundle = new Bundle();
    bundle.putParcelable("mobi.dorvaza.builtin.alarm.ResultReceiver", resultReceiver);
    bundle.putParcelable(AlarmUtils.extraResponseUri, uri);
    bundle.putParcelable("mobi.dorvaza.builtin.alarm.Session", session);
    bundle.putParcelable(AlarmUtils.extraDate, null);
    bundle.putParcelable(AlarmUtils.extraTime, time);
    bundle.putParcelable(AlarmUtils.extraRingtone, null);
    bundle.putIntArray(AlarmUtils.extraDays, days);

    sendPeriodConfirmation(bundle, false);
  }

  /**
   * Shared by first display (afterCancel false: spoken prompt via sendResponse) and redisplay from
   * the result receiver (afterCancel true: bubble only via sendResponse2).
   */
  private void sendPeriodConfirmation(Bundle bundle, boolean afterCancel) {
    Session session = (Session) bundle.get("mobi.dorvaza.builtin.alarm.Session");
    Uri uri = (Uri) bundle.get(AlarmUtils.extraResponseUri);
    int[] days = bundle.getIntArray(AlarmUtils.extraDays);
    Time time = bundle.getParcelable(AlarmUtils.extraTime);
    String ringtone = bundle.getString(AlarmUtils.extraRingtone);

    long timeInMillis = time.toCalendar().getTimeInMillis();
    RemoteViews bubble = buildPeriodView(days, timeInMillis, ringtone, false);
    AlarmUtils.toggleDay(this, bubble, bundle, R.id.monday, Calendar.MONDAY);
    AlarmUtils.toggleDay(this, bubble, bundle, R.id.tuesday, Calendar.TUESDAY);
    AlarmUtils.toggleDay(this, bubble, bundle, R.id.wednesday, Calendar.WEDNESDAY);
    AlarmUtils.toggleDay(this, bubble, bundle, R.id.thursday, Calendar.THURSDAY);
    AlarmUtils.toggleDay(this, bubble, bundle, R.id.friday, Calendar.FRIDAY);
    AlarmUtils.toggleDay(this, bubble, bundle, R.id.saturday, Calendar.SATURDAY);
    AlarmUtils.toggleDay(this, bubble, bundle, R.id.sunday, Calendar.SUNDAY);

    Response response = new Response(uri);
    // Bundle 0 carries the approval data under the keys and types createAlarm and
    // replyWithConfirmation read: int[] days, long time, String ringtone and the response URI.
    Bundle responseBundle = response.getOrCreateBundle(0);
    responseBundle.putIntArray(AlarmUtils.extraDays, days);
    responseBundle.putLong(AlarmUtils.extraTime, time.toCalendar().getTimeInMillis());
    responseBundle.putString(AlarmUtils.extraRingtone, ringtone);
    responseBundle.putParcelable(AlarmUtils.extraResponseUri, uri);

    AlarmUtils.bindButtons(this, response, bundle, bubble);

    // Builds the day list by moving one calendar to each day and formatting it: days {2, 3} give
    // the Monday and Tuesday names, each followed by a comma and space, the last one included.
    StringBuilder daysSpeech = new StringBuilder();
    Calendar calendar = GregorianCalendar.getInstance();
    for (int day : days) {
      calendar.set(Calendar.DAY_OF_WEEK, day);
      String weekDay = DateFormats.weekdayFormat.format(calendar.getTime());
      daysSpeech.append(weekDay).append(", ");
    }
    String speech = SpeechAnnotations.pickRandomString(getResources(), R.array.speech_alarm_period, daysSpeech.toString(), time);

    response.setStatusSixteen(R.xml.mod_confirm);
    if (!afterCancel) {
      response.setPayload(new Utterance(bubble, speech + ". " + getString(R.string.speech_confirm_cancel)));
      session.sendResponse(response);
    } else {
      response.setPayload(bubble);
      session.sendResponse2(response);
    }
  }

  /**
   * Clears day backgrounds for indexes 0 to 7, covering every Calendar day constant, then
   * highlights each given day. With returnNull true the controls become INVISIBLE and keep their
   * space in the layout.
   */
  private RemoteViews buildPeriodView(int[] days, long time, String ringtone, boolean returnNull) {
    RemoteViews bubble = new RemoteViews(getPackageName(), R.layout.bubble_alarm_confirmation_week_days);

    for (int i = 0; i < 8; ++i) {
      AlarmUtils.setDayBackground(bubble, i, false);
    }

    for (int day : days) {
      AlarmUtils.setDayBackground(bubble, day, true);
    }
    bubble.setTextViewText(R.id.time, DateFormats.timeFormat.format(new java.util.Date(time)));

    // A null or empty ringtone leaves the ringtone text as laid out; a URI RingtoneManager cannot
    // resolve shows the unknown-ringtone label.
    if (ringtone != null && !ringtone.equals("")) {
      RingtoneManager manager = new RingtoneManager(this);
      Ringtone r = manager.getRingtone(manager.getRingtonePosition(Uri.parse(ringtone)));
      if (r != null) {
        bubble.setTextViewText(R.id.ringtone, r.getTitle(this));
      } else {
        bubble.setTextViewText(R.id.ringtone, getString(R.string.unknown_ringtone));
      }
    }
    if (returnNull) {
      bubble.setViewVisibility(R.id.controls, View.INVISIBLE);
    }
    return bubble;
  }

  private void createSingleAlarm(Request request, Uri uri) {
    Token timeToken = request.getToken().find("Time");
    Collection<Token> dateTokens = request.getToken().findAll("Date");

    Time time = TimeParser.getInstance().parse(timeToken);
    if (time == null) {
      time = new Time(7, 0, 0, Meridiem.AM);
    }

    ArrayList<Date> dates = new ArrayList<Date>();
    // With no date tokens the alarm goes on today, or tomorrow if that time has passed: at 08:00 a
    // 07:00 alarm is set for the next day.
    if (dateTokens.isEmpty()) {
      ScheduledTime sc = new ScheduledTime(null, time);

      Calendar scheduledCal = sc.getCalendar();
      Calendar currentCal = GregorianCalendar.getInstance();
      if (currentCal.after(scheduledCal)) {
        scheduledCal.add(Calendar.DAY_OF_MONTH, 1);
      }
      Date actualDate = new Date(scheduledCal);
      dates.add(actualDate);
    } else {
      // Every Date token is parsed, but only the first result goes into the Bundle.
      for (Token token : dateTokens) {
        Date date = DateParser.getInstance().parse(token);
        dates.add(date);
      }
    }

    Bundle bundle = new Bundle();
    bundle.putParcelable("mobi.dorvaza.builtin.alarm.ResultReceiver", resultReceiver);
    bundle.putParcelable(AlarmUtils.extraResponseUri, uri);
    bundle.putParcelable("mobi.dorvaza.builtin.alarm.Session", request.getSession());
    bundle.putParcelable(AlarmUtils.extraDate, dates.get(0));
    bundle.putParcelable(AlarmUtils.extraTime, time);

    sendSingleConfirmation(bundle, false);
  }

  /**
   * Merges date and time into one calendar, renders the bubble and fills response bundle 0 with
   * the time in millis and null days, which createAlarm treats as a one-off alarm. afterCancel
   * picks the same two send paths as sendPeriodConfirmation.
   */
  private RemoteViews sendSingleConfirmation(Bundle parameters, boolean afterCancel) {
    Session session = (Session) parameters.get("mobi.dorvaza.builtin.alarm.Session");
    Uri uri = (Uri) parameters.get(AlarmUtils.extraResponseUri);
    Date date = parameters.getParcelable(AlarmUtils.extraDate);
    Time time = parameters.getParcelable(AlarmUtils.extraTime);
    String ringtone = parameters.getString(AlarmUtils.extraRingtone);

    ScheduledTime scheduledTime = new ScheduledTime(date, time);

    Calendar scheduledCalendar = scheduledTime.getCalendar();
    long timeInMillis = scheduledCalendar.getTime().getTime();
    RemoteViews bubble = buildSingleView(ringtone, timeInMillis, false);
    Response response = new Response(uri);
    Bundle bundle = response.getOrCreateBundle(0);
    bundle.putLong(AlarmUtils.extraTime, scheduledTime.getCalendar().getTimeInMillis());
    bundle.putString(AlarmUtils.extraRingtone, ringtone);
    bundle.putParcelable(AlarmUtils.extraResponseUri, uri);
    bundle.putIntArray(AlarmUtils.extraDays, null);
    AlarmUtils.bindButtons(this, response, parameters, bubble);

    String speech = SpeechAnnotations.pickRandomString(getResources(), R.array.speech_alarm_single, scheduledTime.date.format2("dd MMM EEEE"), time);
    response.setStatusSixteen(R.xml.mod_confirm);
    if (!afterCancel) {
      response.setPayload(new Utterance(bubble, speech + ". " + getString(R.string.speech_confirm_cancel)));
      session.sendResponse(response);
    } else {
      response.setPayload(bubble);
      session.sendResponse2(response);
    }
    return bubble;
  }

  /**
   * Same ringtone and control rules as buildPeriodView, with a full date and weekday line instead
   * of day toggles.
   */
  private RemoteViews buildSingleView(String ringtone, long time, boolean returnNull) {
    RemoteViews bubble = new RemoteViews(getPackageName(), R.layout.bubble_alarm_confirmation_date);
    bubble.setTextViewText(R.id.time, DateFormats.timeFormat.format(new java.util.Date(time)));
    bubble.setTextViewText(
        R.id.week_day,
        DateFormats.fullDateWeekdayFormat.format(new java.util.Date(time)));

    if (ringtone != null && !ringtone.equals("")) {
      RingtoneManager manager = new RingtoneManager(this);
      Ringtone r = manager.getRingtone(manager.getRingtonePosition(Uri.parse(ringtone)));
      if (r != null) {
        bubble.setTextViewText(R.id.ringtone, r.getTitle(this));
      } else {
        bubble.setTextViewText(R.id.ringtone, getString(R.string.unknown_ringtone));
      }
    }

    if (returnNull) {
      bubble.setViewVisibility(R.id.controls, View.INVISIBLE);
    }
    return bubble;
  }

  /**
   * Draws the list when rows exist or afterCancel is true, so removing the last alarm still
   * refreshes it with a zero count; otherwise it answers with the empty-list text. The cursor is
   * closed on both paths.
   */
  void showAlarmList(Session session, Uri uri, boolean afterCancel) {
    AlarmDatabase db = AlarmDatabase.getInstance(this);
    Cursor cursor = db.queryAll();
    if (cursor.moveToFirst() || afterCancel) {
      RemoteViews bubble = new RemoteViews(getPackageName(), R.layout.bubble_alarms_list_container);

      int count;
      // Each cached Bundle stores the alarm's time as a Time plus either its days or, for a single
      // alarm, its Date; a later row with the same hash overwrites an earlier one.
      if (alarmBundles.isEmpty()) {
        if (cursor.moveToFirst()) {
          do {
            Bundle bundle = new Bundle();
            long hash = cursor.getLong(cursor.getColumnIndex("time_hash"));
            bundle.putLong(AlarmUtils.extraHash, hash);

            Calendar cal = GregorianCalendar.getInstance();
            cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("time")));
            Time time = new Time(cal);
            bundle.putParcelable(AlarmUtils.extraTime, time);

            if (cursor.getInt(cursor.getColumnIndex("single_time")) == 0) {
              int[] days = AlarmDatabase.daysFromCursor(cursor);
              bundle.putIntArray(AlarmUtils.extraDays, days);
            } else {
              cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("time")));
              Date date = new Date(cal);
              bundle.putParcelable(AlarmUtils.extraDate, date);
            }
            String ringtone = cursor.getString(cursor.getColumnIndex("data"));
            bundle.putString(AlarmUtils.extraRingtone, ringtone);
            alarmBundles.put(hash, bundle);
          } while (cursor.moveToNext());
        }
      }
      // Removed alarms stay in the cache, shown veiled, but are not counted.
      count = cursor.getCount();

      // Current rows are drawn live with remove buttons and their hashes collected, so the cache
      // pass below only adds alarms missing from the database; those come after live rows, in
      // HashMap order.
      ArrayList<Long> existingHashes = new ArrayList<Long>();
      if (cursor.moveToFirst()) {
        do {
          long timeHash = cursor.getLong(cursor.getColumnIndex("time_hash"));
          existingHashes.add(timeHash);
          addCursorItem(cursor, session, uri, bubble);
        } while (cursor.moveToNext());
      }

      // The spoken text is only the list heading; item details are not read out.
      StringBuilder alarmListSpeech = new StringBuilder(getString(R.string.speech_alarm_list)).append("... ");
      for (Long hash : alarmBundles.keySet()) {
        Bundle bundle = alarmBundles.get(hash);
        if (!existingHashes.contains(hash)) {
          addListItem(bubble, bundle);
        }
      }

      bubble.setTextViewText(R.id.alarms_count, getResources().getQuantityString(R.plurals.alarm_plurals, count, count));
      // The remove-all intent carries id -1 in its data URI, unlike per-row intents that carry a
      // time hash; that URI also becomes the response URI.
      Uri agentUri = AlarmUtils.withAlarmId(uri, -1L);
      Intent removeAll = new Intent("mobi.dorvaza.builtin.alarm.ACTION_REMOVE_ALARM");
      removeAll.putExtra("mobi.dorvaza.builtin.alarm.Session", session);
      removeAll.setData(agentUri);
      removeAll.setPackage(getPackageName());
      PendingIntent removeAllIntent = PendingIntent.getBroadcast(this, 0, removeAll, PendingIntent.FLAG_CANCEL_CURRENT);
      bubble.setOnClickPendingIntent(R.id.remove_all, removeAllIntent);
      Utterance utterance = new Utterance(bubble, afterCancel ? getText(R.string.alarm_cancelled) : alarmListSpeech.toString());

      Response response = new Response(agentUri);
      response.setPayload(utterance);

      // sendResponse2 for a refresh after removal, sendResponse for a freshly requested list.
      if (afterCancel) {
        session.sendResponse2(response);
      } else {
        session.sendResponse(response);
      }

      cursor.close();
    } else {
      Response response = new Response(uri);
      response.setPayload(getString(R.string.alarms_empty));
      session.sendResponse(response);
      cursor.close();
    }
  }

  /**
   * Renders a cached alarm no longer stored: remove button hidden, veil shown. Unlike live rows it
   * shows the stored time, not real_time.
   */
  private void addListItem(RemoteViews bubble, Bundle bundle) {
    RemoteViews item;
    int[] days = bundle.getIntArray(AlarmUtils.extraDays);
    Time time = bundle.getParcelable(AlarmUtils.extraTime);
    Date date = bundle.getParcelable(AlarmUtils.extraDate);

    if (days != null) {
      item = new RemoteViews(getPackageName(), R.layout.bubble_alarms_list_item_period);
      AlarmUtils.setDayLabels(item, days, getResources().getColor(R.color.text_bubble),
          getResources().getStringArray(R.array.week_days_reduced));
    } else {
      item = new RemoteViews(getPackageName(), R.layout.bubble_alarms_list_item_single);
      item.setTextViewText(R.id.date, DateFormats.fullDateFormat.format(date.getCalendar().getTime()));
    }

    item.setTextViewText(R.id.alarm_time, DateFormats.timeFormat.format(time.toCalendar().getTime()));
    item.setViewVisibility(R.id.remove, View.INVISIBLE);
    item.setViewVisibility(R.id.veil, View.VISIBLE);
    bubble.addView(R.id.container, item);
  }

  private void addCursorItem(Cursor cursor, Session session, Uri uri, RemoteViews bubble) {
    RemoteViews item;
    // real_time, the next firing time, drives both the date and the clock text.
    long timeInMillis = cursor.getLong(cursor.getColumnIndex("real_time"));
    long timeHash = cursor.getLong(cursor.getColumnIndex("time_hash"));

    java.util.Date d = new java.util.Date(timeInMillis);
    if (cursor.getInt(cursor.getColumnIndex("single_time")) == 0) {
      item = new RemoteViews(getPackageName(), R.layout.bubble_alarms_list_item_period);
      int[] days = AlarmDatabase.daysFromCursor(cursor);
      AlarmUtils.setDayLabels(item, days, getResources().getColor(R.color.text_bubble),
          getResources().getStringArray(R.array.week_days_reduced));
    } else {
      item = new RemoteViews(getPackageName(), R.layout.bubble_alarms_list_item_single);
      item.setTextViewText(R.id.date, DateFormats.fullDateFormat.format(d));
    }
    item.setTextViewText(R.id.alarm_time, DateFormats.timeFormat.format(d));

    Uri agentUri = AlarmUtils.withAlarmId(uri, timeHash);
    Intent removeOne = new Intent("mobi.dorvaza.builtin.alarm.ACTION_REMOVE_ALARM");
    removeOne.putExtra("mobi.dorvaza.builtin.alarm.Session", session);
    removeOne.setData(agentUri);
    removeOne.setPackage(getPackageName());
    // Rows differ by data URI, which Intent matching compares, so each keeps its own
    // PendingIntent; the request code is the hash cut to int, and FLAG_CANCEL_CURRENT replaces an
    // earlier intent for the same alarm.
    item.setOnClickPendingIntent(R.id.remove, PendingIntent.getBroadcast(this, (int) timeHash, removeOne, PendingIntent.FLAG_CANCEL_CURRENT));
    bubble.addView(R.id.container, item);
  }
}
