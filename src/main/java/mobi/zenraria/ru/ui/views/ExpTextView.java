/*
 * Draws one line of text twice: first in grey, then in blue clipped to a left-hand share of its
 * width set by setProgress, so the text reads as a filling bar. The setters update the shared
 * paint or fields and invalidate. setText also requests a layout, because onMeasure sizes the view
 * to the text plus padding.
 */
package mobi.zenraria.ru.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class ExpTextView extends View {

    private TextPaint paint;
    private String text;
    private int progress;
    private Path clipPath;

    public ExpTextView(Context context) {
        super(context);
        init();
    }

    public ExpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A software layer sends every draw here, including the path clip in onDraw, through the
        // software renderer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        clipPath = new Path();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public void setTextSize(float j) {
        paint.setTextSize(j);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(text)) {
            // This baseline centres the glyph box vertically. Ascent is negative, so with height
            // 100, ascent -30 and descent 10 the baseline is 50 - (-20)/2 = 60, which puts the
            // text between 30 and 70.
            int yGravity = (int) (canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2f);
            int xGravity = getPaddingLeft();

            float textHeight = Math.abs(paint.ascent()) + Math.abs(paint.descent());
            canvas.save();

            canvas.translate(xGravity, yGravity);

            paint.setColor(0xFFBFC3C3);
            canvas.drawText(text, 0, 0, paint);

            float textWidth = paint.measureText(text, 0, text.length());

            // Clip to the filled part of the text, proportional to progress (0..100)
            clipPath.reset();
            clipPath.lineTo(xGravity, -textHeight);
            // This is the right edge of the fill: with a text width of 200 and progress 25 it sits
            // at 50.
            clipPath.lineTo(textWidth * (progress / 100f), -textHeight);
            clipPath.lineTo(textWidth * (progress / 100f), paint.descent());
            clipPath.lineTo(xGravity, paint.descent());
            // Intersects with the current clip; restore below brings the previous one back.
            canvas.clipPath(clipPath);
            paint.setColor(0xFF00CBFF);
            canvas.drawText(text, 0, 0, paint);

            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (TextUtils.isEmpty(text)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The incoming measure specs are ignored, and the view asks for exactly the text width
            // plus horizontal padding and the ascent-to-descent height plus vertical padding; with
            // no text, default View measuring applies.
            int w = (int) (paint.measureText(text, 0, text.length()) + getPaddingLeft() + getPaddingRight());
            int h = (int) (Math.abs(paint.ascent()) + Math.abs(paint.descent()) + getPaddingTop() + getPaddingBottom());
            setMeasuredDimension(w, h);
        }
    }
}
