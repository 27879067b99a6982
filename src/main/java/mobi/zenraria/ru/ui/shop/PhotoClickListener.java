/*
 * Opens the full-size image in an ImagePreviewDialog when the popup's thumbnail is tapped.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class PhotoClickListener implements View.OnClickListener {

    final PhotoLoadCallback callback;

    PhotoClickListener(PhotoLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The preview uses the popup's full image URL, not the thumbnail URL, and is hosted by the
        // popup's child fragment manager.
        ImagePreviewDialog dialog = ImagePreviewDialog.newInstance(callback.dialog.imageUrl);
        dialog.setCancelable(true);
        dialog.show(callback.dialog.getChildFragmentManager(), String.valueOf(System.currentTimeMillis()));
    }
}
