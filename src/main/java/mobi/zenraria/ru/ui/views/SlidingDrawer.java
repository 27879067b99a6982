package mobi.zenraria.ru.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drawer that slides its content up from the bottom edge. A click on the handle toggles it
 * (DrawerClickListener) unless it is locked; DrawerHandler steps the slide. The handle and content
 * children are named by the android:handle and android:content attributes of the layout.
 */
public class SlidingDrawer extends ViewGroup {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int FRAMES = 8;
    private static final long FRAME_DELAY = 16;

    private final int handleId;
    private final int contentId;
    private final DrawerHandler handler = new DrawerHandler(this);
    private View handle;
    private View content;
    private boolean expanded;
    private boolean animating;
    private boolean opening;
    private int handleTop;
    private int targetTop;
    private TriggerCallback openListener;
    private DismissCallback closeListener;
    boolean locked;
    boolean animateOnClick = true;

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleId = attrs.getAttributeResourceValue(ANDROID_NS, "handle", 0);
        contentId = attrs.getAttributeResourceValue(ANDROID_NS, "content", 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewById(handleId);
        content = findViewById(contentId);
        handle.setOnClickListener(new DrawerClickListener(this));
        content.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        int contentHeight = Math.max(0, height - handle.getMeasuredHeight());
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!animating) {
            handleTop = expanded ? 0 : closedTop();
        }
        int handleLeft = (r - l - handle.getMeasuredWidth()) / 2;
        handle.layout(handleLeft, handleTop, handleLeft + handle.getMeasuredWidth(), handleTop + handle.getMeasuredHeight());
        int contentTop = handleTop + handle.getMeasuredHeight();
        content.layout(0, contentTop, content.getMeasuredWidth(), contentTop + content.getMeasuredHeight());
    }

    private int closedTop() {
        return Math.max(0, getHeight() - handle.getMeasuredHeight());
    }

    public boolean isOpened() {
        return expanded;
    }

    public void setOnDrawerOpenListener(TriggerCallback listener) {
        this.openListener = listener;
    }

    public void setOnDrawerCloseListener(DismissCallback listener) {
        this.closeListener = listener;
    }

    public void open() {
        finish(true);
    }

    public void close() {
        finish(false);
    }

    public void animateToggle() {
        if (expanded) {
            animateClose();
        } else {
            animateOpen();
        }
    }

    public void animateOpen() {
        if (!expanded) {
            startAnimation(true);
        }
    }

    public void animateClose() {
        if (expanded) {
            startAnimation(false);
        }
    }

    private void startAnimation(boolean open) {
        if (!animating) {
            handleTop = expanded ? 0 : closedTop();
        }
        animating = true;
        opening = open;
        targetTop = open ? 0 : closedTop();
        content.setVisibility(View.VISIBLE);
        handler.removeMessages(1000);
        handler.sendEmptyMessage(1000);
    }

    /**
     * One step of the slide: moves the handle a frame's share of the way toward the target, and
     * at the target ends the slide opened or closed.
     */
    void doAnimation() {
        if (!animating) {
            return;
        }
        int step = Math.max(1, closedTop() / FRAMES);
        if (Math.abs(targetTop - handleTop) <= step) {
            finish(opening);
        } else {
            handleTop += targetTop > handleTop ? step : -step;
            requestLayout();
            handler.sendEmptyMessageDelayed(1000, FRAME_DELAY);
        }
    }

    private void finish(boolean open) {
        handler.removeMessages(1000);
        animating = false;
        boolean was = expanded;
        expanded = open;
        content.setVisibility(open ? View.VISIBLE : View.GONE);
        requestLayout();
        if (open && !was && openListener != null) {
            openListener.onTrigger();
        } else if (!open && was && closeListener != null) {
            closeListener.onDismiss();
        }
    }
}
