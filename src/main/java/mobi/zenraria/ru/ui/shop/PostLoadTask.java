package mobi.zenraria.ru.ui.shop;

import android.os.AsyncTask;
import android.text.TextUtils;

import mobi.zenraria.ru.controller.AccountCommands;

/**
 * Prepares the share picture in the background, then runs the share for requestCode (1904, 1905 or
 * 1906).
 */
class PostLoadTask extends AsyncTask<Void, Void, Void> {

    final GameFragment fragment;
    private int requestCode;

    PostLoadTask(GameFragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    protected Void loadData(Void... params) {
        // The picture is captured only once and reused.
        if (fragment.shareInfo.bitmap == null) {
            fragment.shareInfo.bitmap = fragment.captureSharePicture();
        }
        String filePath = fragment.saveSharePicture();
        // filePath is kept only when both the save and the bitmap succeeded; otherwise each share
        // branch is skipped.
        if (filePath != null && fragment.shareInfo.bitmap != null) {
            fragment.shareInfo.filePath = filePath;
        }
        return null;
    }

    protected void handleResult(Void bitmap) {
        super.onPostExecute(bitmap);
        switch (requestCode) {
            case 1904:
                if (!TextUtils.isEmpty(fragment.shareInfo.filePath)) {
                    fragment.postFacebook();
                }
                break;
            case 1905:
                // The VK upload waits on its permission check, like Twitter below.
                if (fragment.checkVkPermission(1905)) {
                    if (!TextUtils.isEmpty(fragment.shareInfo.filePath)) {
                        fragment.vkRequest = AccountCommands.requestSingleString(fragment.shareInfo.filePath, fragment.resultReceiver);
                    }
                }
                break;
            case 1906:
                if (fragment.checkTwitterPermission(1906)) {
                    if (!TextUtils.isEmpty(fragment.shareInfo.filePath)) {
                        fragment.shareTwitter();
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
