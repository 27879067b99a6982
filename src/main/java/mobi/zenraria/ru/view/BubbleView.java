package mobi.zenraria.ru.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One request group of the conversation: the user's bubble and the responses to it, in a column.
 */
public class BubbleView extends LinearLayout {

    public BubbleView(Context context) {
        super(context);
        // Set after super so that it overrides any orientation given in XML; both constructors
        // stack children vertically.
        setOrientation(VERTICAL);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
