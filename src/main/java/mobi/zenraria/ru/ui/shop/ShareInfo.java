/*
 * Holds the share picture and its saved file path, filled in by PostLoadTask.
 */
package mobi.zenraria.ru.ui.shop;

import android.graphics.Bitmap;

class ShareInfo {
    Bitmap bitmap;
    String filePath;
    final GameFragment fragment;

    ShareInfo(GameFragment fragment) {
        this.fragment = fragment;
    }
}
