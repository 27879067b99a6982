/*
 * Reads the first row of profile stats, adds energy and rollout-gate values, and writes them as
 * multi-line debug text into the owner's debugText view. With a null or empty cursor the text is
 * left as it was, and the cursor is closed in a finally block.
 */
package mobi.zenraria.ru.ui.shop;

import android.database.Cursor;

import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.EnergyUtils;

class StatusUpdater implements Runnable {
    final CharacterFragment owner;

    StatusUpdater(CharacterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Cursor c = null;

        try {
            c = ProfileTable.queryStats();
            if (c != null && c.moveToFirst()) {
                int coins = ProfileTable.readCoins(c);
                int expCurrent = ProfileTable.readExpCurrent(c);
                int expNext = ProfileTable.readExpNext(c);
                int level = ProfileTable.readLevel(c);
                int sp = ProfileTable.readSp(c);
                int energy = EnergyUtils.getEnergy();
                int mood = RolloutGate.getInstance().getValue();
                boolean isGood = RolloutGate.getInstance().isEnabled();

                double recoveryTime = EnergyUtils.getRecoveryTime(10);
                // The recovery time is divided by 60000 and rounded up, so 90000 gives 1.5 and
                // then 2.
                double recoveryTimeMins = Math.ceil(recoveryTime / 60000f);

                StringBuilder sb = new StringBuilder();
                sb.append("Level: ").append(level).append('\n');
                sb.append(expCurrent).append('/').append(expNext).append('\n');
                sb.append("coins: ").append(coins).append('\n');
                sb.append("sp: ").append(sp).append('\n');
                sb.append("mood: ").append(mood).append(isGood ? " (good)" : " (bad)").append('\n');
                sb.append("energy: ").append(energy);
                // The recovery time is appended only when energy is below 10 and the rounded value
                // is positive.
                if (energy < 10) {
                    if (recoveryTimeMins > 0) {
                        sb.append(" time " + (int) recoveryTimeMins);
                    }
                }
                // setText must be called on the UI thread, so this runnable has to run there.
                owner.debugText.setText(sb.toString());
            }
        } finally {
            // This runs even when a read throws, so the cursor is not left open.
            CursorUtils.closeQuietly(c);
        }
    }
}
