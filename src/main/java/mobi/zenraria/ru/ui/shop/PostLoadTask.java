/*
 * Prepares the share picture off the UI thread, then starts the sharing step chosen by the request
 * code back on the UI thread. The bitmap is built only once and cached in shareCache. The saved
 * file path is stored only when a bitmap exists.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.AsyncTask;
import android.text.TextUtils;

import mobi.zenraria.ru.controller.AccountCommands;

class PostLoadTask extends AsyncTask<Void, Void, Void> {

    final GameFragment fragment;
    private int requestCode;

    PostLoadTask(GameFragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    /**
     * Runs on the worker thread through doInBackground.
     */
    protected Void loadData(Void... params) {
        if (fragment.shareCache.bitmap == null) {
            fragment.shareCache.bitmap = fragment.buildSharePicture();
        }
        String filePath = fragment.saveSharePicture();
        // A failed save or a missing bitmap leaves any earlier filePath in place.
        if (filePath != null && fragment.shareCache.bitmap != null) {
            fragment.shareCache.filePath = filePath;
        }
        return null;
    }

    protected void handleResult(Void bitmap) {
        super.onPostExecute(bitmap);
        // Codes match ShareOptionClickListener's 1904, 1905 and 1906. Each step runs only when a
        // file path was saved, and 1905 and 1906 also need their login check to return true. Any
        // other code does nothing.
        switch (requestCode) {
            case 1904:
                if (!TextUtils.isEmpty(fragment.shareCache.filePath)) {
                    fragment.openFacebookSession();
                }
                break;
            case 1905:
                if (fragment.requireVkLogin(1905)) {
                    if (!TextUtils.isEmpty(fragment.shareCache.filePath)) {
                        fragment.inviteRequestId = AccountCommands.requestSingleString(fragment.shareCache.filePath, fragment.resultReceiver);
                    }
                }
                break;
            case 1906:
                if (fragment.requireFacebookLogin(1906)) {
                    if (!TextUtils.isEmpty(fragment.shareCache.filePath)) {
                        fragment.startVkInviteTask();
                    }
                }
                break;
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return loadData(voids);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        handleResult(aVoid);
    }
}
