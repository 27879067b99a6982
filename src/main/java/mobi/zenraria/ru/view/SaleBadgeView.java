/*
 * Shows an old price struck through, a space, then the new price, as one spanned text.
 */
package mobi.zenraria.ru.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A sale badge: the old price struck through beside the new one.
 */
public class SaleBadgeView extends TextView {

    public SaleBadgeView(Context context) {
        super(context);
    }

    public SaleBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrices(String oldPrice, String newPrice) {
        SpannableStringBuilder text = new SpannableStringBuilder(oldPrice);
        // EXCLUSIVE_EXCLUSIVE keeps the appended space and new price outside the strikethrough.
        text.setSpan(new StrikethroughSpan(), 0, oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(' ').append(newPrice);
        // Replaces whatever prices were shown before.
        setText(text);
    }
}
