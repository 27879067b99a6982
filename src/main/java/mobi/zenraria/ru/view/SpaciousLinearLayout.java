package mobi.zenraria.ru.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout with room above its first child, so that the first child can scroll up to a
 * given height.
 */
public class SpaciousLinearLayout extends LinearLayout {

    public SpaciousLinearLayout(Context context) {
        super(context);
    }

    public SpaciousLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopSpacing(int y) {
        // Only the top padding changes. A second call replaces the spacing rather than adding to
        // it.
        setPadding(getPaddingLeft(), y, getPaddingRight(), getPaddingBottom());
    }
}
