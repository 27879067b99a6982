package mobi.zenraria.ru.util;

import android.text.format.DateUtils;

import java.util.ArrayList;

import mobi.zenraria.ru.database.MoodTable;
import mobi.zenraria.ru.serverapi.model.ActionRequest;

/**
 * Builds the experience events reported for app opens, redress actions and dances.
 */
public class ExperienceEventFactory {
    public static ArrayList<ActionRequest> getOpenEvents() {
        ArrayList<ActionRequest> events = new ArrayList<>();
        long lastVisit = MoodTable.getLastVisit();
        // The first visit ever, stored as 0, always counts.
        if (lastVisit == 0 || (System.currentTimeMillis() - lastVisit) >= DateUtils.DAY_IN_MILLIS) {
            events.add(new ActionRequest("exp_open_day", null));
            // The stored time resets on each daily event, so the next one needs another full 24
            // hours.
            MoodTable.setLastVisit(System.currentTimeMillis());
        }
        long elapsedTime = System.currentTimeMillis() - MoodTable.getInstallTime();
        // The install time is reset after each weekly event, so it works as the start of the current
        // week; a clock set back makes elapsed time negative and skips the event.
        if (elapsedTime > 0 && (elapsedTime / DateUtils.WEEK_IN_MILLIS) >= 1) {
            events.add(new ActionRequest("exp_open_week", null));
            MoodTable.setInstallTime(System.currentTimeMillis());
        }
        return events;
    }

    public static ArrayList<ActionRequest> getRedressEvents(final String action) {
        ArrayList<ActionRequest> events = new ArrayList<>();
        events.add(new ActionRequest("exp_redress", action));
        return events;
    }

    public static ArrayList<ActionRequest> getDanceEvents(final String danceIds) {
        ArrayList<ActionRequest> events = new ArrayList<>();
        events.add(new ActionRequest("exp_dance", danceIds));
        return events;
    }

}
