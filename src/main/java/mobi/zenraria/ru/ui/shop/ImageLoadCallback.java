/*
 * Image-loader callback for the game fragment's question images. Each delivered bitmap counts
 * toward fragment.answerCount, and once two have arrived it decides whether the round can start. A
 * load error reports any AppException and then calls notifyOrDefer on the UI thread. Every loaded
 * image becomes clickable to open a preview.
 */
package mobi.zenraria.ru.ui.shop;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import mobi.zenraria.ru.imageloader.ImageViewCallback;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.EnergyUtils;

class ImageLoadCallback extends ImageViewCallback {

    /**
     * Title for the preview dialog that ImageClickListener opens.
     */
    String dialogTitle;
    final GameFragment fragment;

    ImageLoadCallback(GameFragment fragment, String dialogTitle) {
        super();
        this.fragment = fragment;
        this.dialogTitle = dialogTitle;
    }

    @Override
    public void onLoadError(ImageView imageView, String url, Throwable error) {
        super.onLoadError(imageView, url, error);
        if (error instanceof AppException) {
            fragment.showError((AppException) error);
        }
        fragment.getActivity().runOnUiThread(new ImageLoadRunnable(this));
    }

    @Override
    public void onDownloadStart(ImageView imageView, String url) {
        super.onDownloadStart(imageView, url);
    }

    @Override
    public void setResource(ImageView imageView, int resourceId) {
        super.setResource(imageView, resourceId);
    }

    @Override
    protected void setBitmap(ImageView imageView, Bitmap bitmap) {
        super.setBitmap(imageView, bitmap);
        fragment.answerCount++;
        // For example, the first bitmap sets the count to 1 and does nothing more. The second sets
        // it to 2, runs this block, and resets it to 0 for the next pair.
        if (fragment.answerCount == 2) {
            // Energy is compared with question.getOrder(); too little opens the low-energy dialog
            // instead.
            if (EnergyUtils.getEnergy() >= fragment.question.getOrder()) {
                // When the fragment is not both visible and resumed, resumeRefresh records that
                // the start is still pending.
                if (fragment.getUserVisibleHint() && fragment.isResumed()) {
                    fragment.rootView.setVisibility(View.VISIBLE);
                    fragment.loadingProgress.setVisibility(View.GONE);
                    fragment.buildSharePicture();
                    // resumeRunnable runs 300 ms after the content is shown.
                    fragment.handler.postDelayed(fragment.resumeRunnable, 300);
                } else {
                    fragment.resumeRefresh = true;
                }
            } else {
                fragment.showLowEnergyDialog();
            }
            fragment.answerCount = 0;
        }
        imageView.setOnClickListener(new ImageClickListener(this));
    }

    @Override
    public void onBitmapLoaded(ImageView imageView, Bitmap bitmap) {
        super.onBitmapLoaded(imageView, bitmap);
    }
}
