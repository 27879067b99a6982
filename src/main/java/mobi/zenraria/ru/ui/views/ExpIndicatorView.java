/*
 * Shows a circular fill indicator. The empty bitmap is drawn whole, then the full bitmap is drawn
 * through a pie-shaped clip that starts at the top and grows clockwise with the percentage given
 * to setProgress. The view always measures to the full bitmap's size, and setSize swaps both
 * bitmaps for the big or default pair and requests a new layout.
 */
package mobi.zenraria.ru.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;

public class ExpIndicatorView extends View
{
    private Bitmap fullBitmap;
    private Bitmap emptyBitmap;
    private RectF bounds;
    private Path clipPath;
    private int fillPercent;

    public ExpIndicatorView(Context context) {
        super(context);
        loadBitmaps();
    }

    public ExpIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();
    }

    public ExpIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadBitmaps();
    }

    private void loadBitmaps() {
        // A software layer makes clipping to a non-rectangular path render on platforms whose
        // hardware canvas cannot clip to it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        Resources res = AssistantApplication.getAppContext().getResources();
        fullBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_exp_full );
        emptyBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_exp_empty);
        bounds = new RectF();
        clipPath = new Path();
    }

    public void setSize(DisplaySize size) {
        Resources res = AssistantApplication.getAppContext().getResources();
        switch (size) {
            case BIG:
                fullBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_exp_full_big);
                emptyBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_exp_empty_big);
                break;
            default:
                fullBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_exp_full);
                emptyBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_exp_empty);
                break;
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the bitmap. The subtraction uses integer division, so an odd leftover pixel ends
        // up on the right and bottom.
        float left = (getWidth() - fullBitmap.getWidth()) / 2;
        float top = (getHeight() - fullBitmap.getHeight()) / 2;
        // The arc's bounds reach 1 pixel past the bitmap on each side, so the wedge covers the
        // bitmap's edge pixels.
        bounds.set(left - 1,
                   top - 1,
                left + fullBitmap.getWidth() + 1,
                top + fullBitmap.getHeight() + 1);
        canvas.drawBitmap(emptyBitmap, left, top, null);

        clipPath.reset();
        // The arc starts at -90 degrees (the top) and sweeps clockwise, and lineTo the centre
        // closes it into a wedge. Example: 25 percent gives a 90 degree sweep, the quarter from
        // the top to the right side.
        clipPath.addArc(bounds, -90, toSweepAngle(fillPercent));
        clipPath.lineTo(bounds.centerX(), bounds.centerY());
        canvas.save();
        // Intersects with the current clip, so drawing stays inside this view's bounds.
        canvas.clipPath(clipPath);
        canvas.drawBitmap(fullBitmap, left, top, null);
        canvas.restore();
    }

    /**
     * Integer math: 33 gives 33 * 360 / 100 = 118 degrees. Values are not clamped, and 100 gives a
     * full circle.
     */
    private int toSweepAngle(int spValue) {
        return spValue * 360 / 100;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always takes the full bitmap's size.
        setMeasuredDimension(fullBitmap.getWidth(), fullBitmap.getHeight());
    }

    public void setProgress(int progress) {
        fillPercent = progress;
        invalidate();
    }
}
