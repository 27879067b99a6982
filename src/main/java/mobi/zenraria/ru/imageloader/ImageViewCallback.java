/*
 * Binds loader results to an ImageView. The request key is kept as a view tag under a dedicated
 * id, and loaded bitmaps are applied unless they are recycled. Placeholders are set as resources.
 * isKeyMatching reports a match only for a live displayed bitmap with the same key. The start,
 * complete and error hooks do nothing.
 */
package mobi.zenraria.ru.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.util.TraceLog;

public class ImageViewCallback implements ImageCallback<ImageView> {
    @Override
    public String getKey(ImageView target) {
        return (String) target.getTag(R.id.image_loader_view_tag);
    }

    @Override
    public void setKey(ImageView target, String key) {
        target.setTag(R.id.image_loader_view_tag, key);
    }

    @Override
    public void onBitmapLoaded(ImageView target, Bitmap bitmap) {
        TraceLog.trace(512, bitmap.isRecycled(), "url=", (target != null ? target.getTag() : null));
        // A recycled bitmap cannot be drawn, so both the key and the image are cleared.
        if (bitmap.isRecycled()) {
            setKey(target, null);
            target.setImageDrawable(null);
            return;
        }

        // In debug mode only, a warning is logged when the bitmap and the view's inner size
        // differ. For example, a view measured 240 wide with 20 padding on each side gives 200,
        // which matches a 200-wide bitmap.
        if (AssistantApplication.debugMode) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int vw = target.getMeasuredWidth() - target.getPaddingLeft() - target.getPaddingRight();
            int vh = target.getMeasuredHeight() - target.getPaddingBottom() - target.getPaddingTop();
            if ((w != vw || h != vh) && vw > 0 && vh > 0) {
                TraceLog.warning(512, String.format("image %dx%d vs view %dx%d", w, h, vw, vh));
            }
        }

        // What is handed to the view depends on the API level: a same-config copy on Honeycomb
        // releases, the bitmap itself from Jelly Bean MR1 on, and otherwise the result of
        // Bitmap.createBitmap. A null config on Honeycomb takes the createBitmap branch.
        int v = Build.VERSION.SDK_INT;
        Bitmap.Config config = bitmap.getConfig();
        if (config != null && v >= Build.VERSION_CODES.HONEYCOMB && v <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            setBitmap(target, bitmap.copy(config, false));

        } else {
            if (v >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                setBitmap(target, bitmap);

            } else {
                Bitmap copy = Bitmap.createBitmap(bitmap);
                setBitmap(target, copy);
            }
        }
    }

    /**
     * Protected so that subclasses can change how the bitmap reaches the view.
     */
    protected void setBitmap(ImageView target, Bitmap bitmap) {
        target.setImageBitmap(bitmap);
    }

    @Override
    public void onDownloadStart(ImageView target, String url) {

    }

    @Override
    public void onLoadComplete(ImageView target, String url) {

    }

    @Override
    public void setResource(ImageView target, int resId) {
        target.setImageResource(resId);
    }

    @Override
    public void onLoadError(ImageView target, String url, Throwable error) {

    }

    @Override
    public boolean isKeyMatching(ImageView target, String key) {
        // совпадение ключа учитываем, только если view уже показывает живой битмап
        Drawable drawable = target.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                return TextUtils.equals(getKey(target), key);
            }
        }
        return false;
    }
}
