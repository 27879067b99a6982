/*
 * Replaces ImageView's drawing, since onDraw never calls super, with a card: a bitmap scaled to
 * the view width with rounded top corners, and below it a solid dark area with rounded bottom
 * corners. If there is no drawable, or it is not a bitmap, a fully rounded dark rectangle is drawn
 * instead.
 */
package mobi.zenraria.ru.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import mobi.zenraria.game.android.ru.R;

public class OfferwallImageView extends ImageView {

    private final RectF rect = new RectF();
    private final Paint shaderPaint = new Paint();
    private final float cornerRadius;
    private final Matrix shaderMatrix;
    private final Paint fillPaint;

    private Path bitmapPath;
    private Path fillPath;

    public OfferwallImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        shaderPaint.setAntiAlias(true);

        cornerRadius = getResources().getDimension(R.dimen.offerwall_round_corner_radius);
        shaderMatrix = new Matrix();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFF3A373E);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            // One uniform scale fits the drawable to the view width. With a view width of 300 and
            // a 150 by 100 drawable, the scale is 2 and the bitmap band is h = 200 tall.
            float scale = (float) getWidth() / drawable.getMinimumWidth();
            shaderMatrix.setScale(scale, scale);
            bitmapShader.setLocalMatrix(shaderMatrix);

            shaderPaint.setShader(bitmapShader);

            float h = drawable.getMinimumHeight() * scale;

            // Paths are built on the first draw from the size and h at that moment, then reused on
            // every later draw. The added plain rect squares off the top corners, so only the
            // bottom ones stay round.
            if (fillPath == null) {
                fillPath = new Path();
                rect.set(0, h, getWidth(), getHeight());
                fillPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
                fillPath.addRect(0, h, getWidth(), getHeight() - cornerRadius, Path.Direction.CW);
            }
            canvas.drawPath(fillPath, fillPaint);

            if (bitmapPath == null) {
                bitmapPath = new Path();
                rect.set(0, 0, getWidth(), h);
                bitmapPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
                // This rect, from cornerRadius down to h, squares off the bottom corners so only
                // the top ones are rounded.
                bitmapPath.addRect(0, cornerRadius, getWidth(), h, Path.Direction.CW);
            }
            canvas.drawPath(bitmapPath, shaderPaint);
        } else {
            rect.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        }
    }
}
