/*
 * Calls DownloadHelper.startDownload off the main thread for DownloaderService with the activity,
 * the PendingIntent, alias, name and the values 0, 1 and 4. No result is returned and no
 * onPostExecute is used.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.PendingIntent;
import android.os.AsyncTask;

import mobi.zenraria.ru.download.internal.DownloadHelper;
import mobi.zenraria.ru.download.internal.DownloaderService;

class StartupServiceTask extends AsyncTask {

    final StartupFragment fragment;
    final PendingIntent pendingIntent;
    final String name;
    final String alias;

    /**
     * Alias comes before name here, in the same order StartupFragment passes them.
     */
    StartupServiceTask(StartupFragment fragment, PendingIntent pendingIntent, String alias, String name)
    {
        super();
        this.fragment = fragment;
        this.pendingIntent = pendingIntent;
        this.alias = alias;
        this.name = name;
    }

    protected Void runInBackground(Void... voidArr)
    {
        DownloadHelper.startDownload(fragment.getActivity(), pendingIntent, DownloaderService.class, alias, name, 0, 1, 4);
        return null;
    }

    @Override
    protected Object doInBackground(Object[] objArr)
    {
        return runInBackground((Void[]) objArr);
    }
}
