package mobi.zenraria.ru.util;

import mobi.zenraria.ru.analytics.StatService;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.database.ProfileTable;

/**
 * Energy: 0 to 10 units that dances and the quiz spend. One unit comes back every cool-down time of
 * the config; the time when all are back is kept in the preferences, and the current value is
 * copied to the profile.
 */
public class EnergyUtils {

    public static final int MAX_ENERGY = 10;

    private static long cooldownMillis() {
        // Config minutes to milliseconds; the long factor keeps large values from overflowing int.
        return AppConfig.getInstance().getEnergyCooldownTime() * 60000L;
    }

    /** Milliseconds until the energy reaches the level, 0 when it has. */
    public static long getMillisUntilEnergy(int level) {
        // Level L is reached (10 - L) cool-downs before full. E.g. with 5 min cool-downs and full
        // in 20 min, level 8 comes in 10 min.
        long left = Prefs.getFullEnergyTime() - System.currentTimeMillis()
                - (MAX_ENERGY - level) * cooldownMillis();
        return Math.max(0, left);
    }

    public static double getMillisUntilLevel(int level) {
        return getMillisUntilEnergy(level);
    }

    public static double getRecoveryTime(int level) {
        return getMillisUntilEnergy(level);
    }

    public static int getEnergy() {
        long cooldown = cooldownMillis();
        long left = Prefs.getFullEnergyTime() - System.currentTimeMillis();
        if (left <= 0 || cooldown <= 0) {
            return MAX_ENERGY;
        }
        // Missing units rounded up: 12 min left with 5 min cool-downs means 3 missing, so 7. A
        // cool-down of 0 or less always counts as full.
        return Math.max(0, MAX_ENERGY - (int) ((left + cooldown - 1) / cooldown));
    }

    public static int getAvailableEnergy() {
        return getEnergy();
    }

    public static int getEnergyLevel() {
        return getEnergy();
    }

    /** Changes the energy by delta (negative to spend), within 0 and 10. */
    public static void addEnergy(int delta) {
        int energy = Math.max(0, Math.min(MAX_ENERGY, getEnergy() + delta));
        // The time when all units are back is stored, not the count, so energy recovers with no
        // code running.
        Prefs.setFullEnergyTime(System.currentTimeMillis() + (MAX_ENERGY - energy) * cooldownMillis());
        updateEnergy();
    }

    public static void spendEnergy(int delta) {
        addEnergy(delta);
    }

    public static void adjustEnergy(int delta) {
        addEnergy(delta);
    }

    public static void updateEnergy(int delta) {
        addEnergy(delta);
    }

    /** Copies the energy to the profile and sets the alarm for the next unit. */
    public static void updateEnergy() {
        int energy = getEnergy();
        ProfileTable.updateEnergy(energy);
        // An alarm is set only below the maximum. At 10 none is set here, and an earlier one is
        // not cancelled.
        if (energy < MAX_ENERGY) {
            StatService.scheduleEnergyUpdates(System.currentTimeMillis() + getMillisUntilEnergy(energy + 1));
        }
    }

    public static void clear() {
        StatService.cancelEnergyUpdates();
    }

    public static void load() {
        updateEnergy();
    }

    /** Energy change for a touch of the character; touches cost nothing. */
    public static int getMoodDelta(String bodyPart, int touchKind) {
        // Always 0, whatever the body part or touch.
        return 0;
    }
}
