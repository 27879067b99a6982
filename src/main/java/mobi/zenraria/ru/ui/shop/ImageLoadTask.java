/*
 * Decodes a drawable resource into a bitmap in the background and puts it into an image view,
 * showing and hiding the owning fragment's loading view around the work. The constructor must run
 * on the main thread because it changes a view. decode runs on a worker thread, and showBitmap
 * runs on the main thread once execute's work finishes.
 */
package mobi.zenraria.ru.ui.shop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import mobi.zenraria.ru.AssistantApplication;

class ImageLoadTask extends AsyncTask<Integer, Void, Bitmap> {
    private int resourceId = 0;
    /**
     * Held weakly so a pending decode does not keep the view alive. If the view is gone, the
     * bitmap is discarded.
     */
    private final WeakReference<ImageView> imageRef;
    final ImageDetailFragment owner;

    public ImageLoadTask(ImageDetailFragment owner, ImageView imageView) {
        super();
        this.owner = owner;
        imageRef = new WeakReference<ImageView>(imageView);
        owner.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap doInBackground(Integer... parameters) {
        return decode(parameters);
    }

    /**
     * Only the first id is used. With null options the defaults apply, and decodeResource returns
     * null when it cannot decode.
     */
    protected Bitmap decode(Integer... resourceId) {
        this.resourceId = resourceId[0];
        return BitmapFactory.decodeResource(AssistantApplication.getAppContext().getResources(), this.resourceId, null);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    protected void showBitmap(Bitmap bitmap) {
        // Hidden even for a null bitmap, so a failed decode leaves the image empty rather than
        // loading.
        owner.loadingView.setVisibility(View.GONE);

        if (imageRef != null && bitmap != null) {
            final ImageView imageView = imageRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
