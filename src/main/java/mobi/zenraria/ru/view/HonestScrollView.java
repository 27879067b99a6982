package mobi.zenraria.ru.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that knows whether it is still scrolling and tells a listener the position it
 * comes to rest at, after a drag or a fling.
 */
public class HonestScrollView extends ScrollView {

    /** A scroll is taken as ended when the position has not changed for this long. */
    static final int SETTLE_DELAY_MS = 100;

    private ScrollPositionListener endScrollListener;
    /**
     * A single instance, so removeCallbacks finds the earlier post and only one check is pending
     * at a time.
     */
    private final ScrollSettleRunnable settleCheck = new ScrollSettleRunnable(this);
    boolean scrolling;

    public HonestScrollView(Context context) {
        super(context);
    }

    public HonestScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEndScrollListener(ScrollPositionListener listener) {
        endScrollListener = listener;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /** The content's y at the top edge of the visible area. */
    public int getVisibleTopEdgeY() {
        return getScrollY();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Each scroll step restarts the delay. A fling that moves every frame keeps pushing the
        // check back, and the listener hears once, 100 ms after the last move.
        scrolling = true;
        removeCallbacks(settleCheck);
        postDelayed(settleCheck, SETTLE_DELAY_MS);
    }

    /** The position stood still for the settle delay: the scroll is over. */
    void onScrollSettled() {
        scrolling = false;
        if (endScrollListener != null) {
            // Reports getScrollY as it is when the scroll settles.
            endScrollListener.onScrollPosition(getVisibleTopEdgeY());
        }
    }
}
