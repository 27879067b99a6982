/*
 * Image-loading callback for PhotoPopupDialog: it keeps the popup's loading view in step with the
 * thumbnail download and makes the image tappable once a bitmap is shown. Each override calls the
 * ImageViewCallback implementation and then updates the popup's package-visible loadingView.
 */
package mobi.zenraria.ru.ui.shop;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import mobi.zenraria.ru.imageloader.ImageViewCallback;

class PhotoLoadCallback extends ImageViewCallback {

    final PhotoPopupDialog dialog;
    private String thumbUrl;

    PhotoLoadCallback(PhotoPopupDialog dialog, String thumbUrl) {
        this.dialog = dialog;
        this.thumbUrl = thumbUrl;
    }

    @Override
    public void onLoadComplete(ImageView view, String imageUrl) {
        dialog.loadingView.setVisibility(View.GONE);
        super.onLoadComplete(view, imageUrl);
    }

    @Override
    public void onDownloadStart(ImageView imageView, String imageUrl) {
        // The loading view is shown only when a real download starts.
        dialog.loadingView.setVisibility(View.VISIBLE);
        super.onDownloadStart(imageView, imageUrl);
    }

    @Override
    public void setResource(ImageView imageView, int resourceId) {
        super.setResource(imageView, resourceId);
        dialog.loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void setBitmap(ImageView imageView, Bitmap bitmap) {
        super.setBitmap(imageView, bitmap);
        dialog.loadingView.setVisibility(View.GONE);
        // Only an actual bitmap makes the image open the full preview on tap.
        imageView.setOnClickListener(new PhotoClickListener(this));
    }

    @Override
    public void onBitmapLoaded(ImageView imageView, Bitmap bitmap) {
        super.onBitmapLoaded(imageView, bitmap);
        dialog.loadingView.setVisibility(View.GONE);
    }
}
