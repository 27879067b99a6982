/*
 * Runnable posted to the progress bar so the bar and its label are updated on the UI thread with
 * the downloaded and total byte counts.
 */
package mobi.zenraria.ru.ui.shop;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.util.AppUtils2;

class ProgressUpdater implements Runnable {

    final StartupFragment fragment;
    final int progress;
    final int total;

    ProgressUpdater(StartupFragment fragment, int progress, int total)
    {
        super();
        this.fragment = fragment;
        this.progress = progress;
        this.total = total;
    }

    @Override
    public void run()
    {
        // The caller sets the bar's maximum to the total before posting, so this value is read
        // against it.
        this.fragment.progressBar.setProgress(this.progress);
        // Both counts go through AppUtils2.formatSize and fill the splash_download format string
        // in order: downloaded first, total second.
        String percentText = String.format(AssistantApplication.getAppContext()
                        .getString(R.string.splash_download),
                AppUtils2.formatSize(this.progress),
                AppUtils2.formatSize(this.total));
        this.fragment.progressText.setText(percentText);
    }
}
