/*
 * Opens an image preview dialog, titled with the owner callback's dialogTitle, when a loaded image
 * is clicked.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class ImageClickListener implements View.OnClickListener {

    final ImageLoadCallback owner;

    ImageClickListener(ImageLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ImagePreviewDialog dialog = ImagePreviewDialog.newInstance(owner.dialogTitle);
        dialog.setCancelable(true);
        // Using the current time as the tag gives each shown dialog a distinct tag.
        dialog.show(owner.fragment.getChildFragmentManager(), String.valueOf(System.currentTimeMillis()));
    }
}
