/*
 * Timer tick for EnergyDialog that reads and writes the dialog's package fields timerText,
 * currentLevel, energyLevel and handler, and reposts itself every 200 ms while energy is below the
 * target.
 */
package mobi.zenraria.ru.ui.shop;

import mobi.zenraria.ru.util.EnergyUtils;

// Refreshes the countdown until the required energy level is reached.
class CountdownRunnable implements Runnable {

    final EnergyDialog dialog;

    CountdownRunnable(EnergyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        int n = EnergyUtils.getEnergy();
        // Whole seconds left; e.g. 125000 ms gives 125, which is shown as 02:05.
        int t = (int) (EnergyUtils.getMillisUntilEnergy(dialog.energyLevel) / 1000);
        int min = t / 60;
        int sec = t % 60;
        dialog.timerText.setText((min < 10 ? "0" : "") + min + ":"
                + (sec < 10 ? "0" : "") + sec);
        if (dialog.currentLevel != n) {
            dialog.currentLevel = n;
            dialog.updateEnergyDisplay(dialog.currentLevel);
        }
        if (n < dialog.energyLevel)
            dialog.handler.postDelayed(this, 200);
    }
}
