/*
 * Checks, in the background, the artifacts of the shop fragment's current item, passing type 4 to
 * ArtifactChecker, and hands a yes/no result to the main thread. onPostExecute stores that result
 * in the fragment's interactionDone field and re-renders the item only if the fragment reports it
 * is ready.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.AsyncTask;

import mobi.zenraria.ru.util.ArtifactChecker;
import mobi.zenraria.ru.util.CheckResult;
import mobi.zenraria.ru.util.TraceLog;

class AnimationsCheckTask extends AsyncTask {

    final ShopItemFragment fragment;

    AnimationsCheckTask(ShopItemFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    protected Boolean checkAnimations(Void... voidArr)
    {
        CheckResult checkResult = ArtifactChecker.checkArtifacts(this.fragment.item.getTitle(), 4);
        DownloadItemInfo downloadItemInfo = new DownloadItemInfo();
        downloadItemInfo.artifactStatus = checkResult.getStatus();
        TraceLog.debug(32, this.fragment.item.getTitle(), "Animations check:", checkResult.getStatus());
        // Status 1 yields false; any other status yields true.
        if (checkResult.getStatus() == 1) {
            return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }

    @Override
    protected Object doInBackground(Object[] objArr)
    {
        // Bridges the raw AsyncTask signature to the typed method, whose Boolean comes back to
        // onPostExecute.
        return checkAnimations((Void[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        onAnimationsChecked((Boolean) obj);
    }

    protected void onAnimationsChecked(Boolean bool)
    {
        // Stored even when the fragment is not ready, so the value is kept whether or not
        // onItemChanged runs now.
        this.fragment.interactionDone = bool;
        TraceLog.debug(32, this.fragment.item.getTitle(), "Animations downloaded:", bool);
        if (this.fragment.isReady()) {
            this.fragment.onItemChanged(this.fragment.item);
        }
    }
}
