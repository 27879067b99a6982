/*
 * Draws an ImageView's image with one line of text rotated 94.4 degrees across it, in one of two
 * layouts chosen by setRotate. setText trims the text with an ellipsis until it fits
 * donate_button_max_text_width, and onDraw places it using positions that initPaint reads from
 * dimension resources. In rotated mode the view also swaps its measured width and height and turns
 * the image itself.
 */
package mobi.zenraria.ru.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import mobi.zenraria.game.android.ru.R;

public class DonateView extends ImageView
{
    private String text;
    private TextPaint textPaint = new TextPaint();
    private int textX;
    private int textY;
    private boolean rotated;
    /**
     * First measured width, stored only once; onDraw uses it to offset the rotated image and the
     * text.
     */
    private int cachedWidth;
    private int maxTextWidth;

    public DonateView(Context context) {
        super(context);
        initPaint();
    }

    public DonateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DonateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Reruns initPaint because textY depends on rotated.
     */
    public void setRotate(boolean rotate) {
        this.rotated = rotate;
        initPaint();
    }

    private void initPaint() {
        maxTextWidth = (int) getResources().getDimension(R.dimen.donate_button_max_text_width);
        textPaint.setColor(getResources().getColor(R.color.donate_text_color));
        textPaint.setTextSize(getResources().getDimension(R.dimen.donate_button_text_size));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textX = (int) getResources().getDimension(R.dimen.donate_button_text_x);
        if (rotated) {
            textY = (int) getResources().getDimension(R.dimen.donate_button_text_y_tablet);
        } else {
            textY = (int) getResources().getDimension(R.dimen.donate_button_text_y);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (cachedWidth == 0)
            cachedWidth = getMeasuredWidth();
        // Swapping the dimensions makes room for the image, which onDraw turns 94.4 degrees.
        if (rotated)
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    /**
     * Removes one trailing character at a time until the shortened text plus an ellipsis fits
     * maxTextWidth; text that already fits is kept unchanged. It must be called before the first
     * draw, because onDraw draws this.text directly.
     */
    public void setText(String text) {
        Rect r = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), r);
        boolean widthChanged = false;
        int textWidth = r.width();
        while (textWidth > maxTextWidth) {
            text = text.substring(0, text.length() - 1);
            String checkText = text + "\u2026";
            textPaint.getTextBounds(checkText, 0, checkText.length(), r);
            textWidth = r.width();
            widthChanged = true;
        }
        this.text = widthChanged ? text + "\u2026" : text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rotated) {
            canvas.save();
            // The image is turned about the centre and shifted by half the first width. The text
            // is then drawn on an unrotated canvas moved down by that width.
            canvas.rotate(94.4f, getWidth() / 2, getHeight() / 2);
            canvas.translate(cachedWidth / 2, 0);
            super.onDraw(canvas);
            canvas.restore();
            canvas.save();
            canvas.translate(0, cachedWidth);
            canvas.drawText(text, textX, textY, textPaint);
            canvas.restore();
        } else { // for smartphones;
            super.onDraw(canvas);
            canvas.save();
            // The text is turned -94.4 degrees about the bottom-left corner, then moved down by
            // the view height before it is drawn at textX, textY.
            canvas.rotate(-94.4f, 0, getHeight());
            canvas.translate(0, getHeight());
            canvas.drawText(text, textX, textY, textPaint);
            canvas.restore();
        }
    }


}
