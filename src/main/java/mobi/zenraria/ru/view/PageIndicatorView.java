package mobi.zenraria.ru.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a page, the current page's filled.
 */
public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int page;

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    public void setPage(int page) {
        this.page = page;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pages nothing is drawn, and the division below never sees zero.
        if (pageCount == 0) {
            return;
        }
        // Each dot gets an equal cell across the width; its radius is a quarter of the smaller side.
        float cell = (float) getWidth() / pageCount;
        // Width 300, 3 pages and height 40 give cell 100 and radius 10, with centres at x 50, 150
        // and 250.
        float radius = Math.min(cell, getHeight()) / 4;
        for (int i = 0; i < pageCount; i++) {
            // A page outside 0..pageCount-1 leaves every dot gray.
            paint.setColor(i == page ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
        }
    }
}
