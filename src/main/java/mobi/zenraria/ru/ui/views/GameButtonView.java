/*
 * Builds a game button by inflating a layout into itself and filling its image, title and price
 * badge from styled attributes. setPressedState swaps between the normal and pressed images and
 * reports the state to the listener set with setOnStateChangeListener. setPrice and setProgress
 * show or hide the badge and the spinner. The click handler is attached last, after every child
 * view has been looked up.
 */
package mobi.zenraria.ru.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.GameButtonStyles;
import mobi.zenraria.ru.util.AppFonts;

public class GameButtonView extends RelativeLayout {

    private TextView titleView;
    private int normalImageRes;
    private int pressedImageRes;
    boolean pressed;
    private View priceTag;
    private int price;

    private ImageView image;

    public void setOnStateChangeListener(ResultCallback callback) {
        this.stateListener = callback;
    }

    private ResultCallback stateListener;

    public GameButtonView(Context context) {
        this(context, null);
    }

    private ProgressBar progressBar;

    public GameButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The children must be attached to this layout before any findViewById below, or those
        // lookups return null.
        inflater.inflate(R.layout.game_button, this);

        TypedArray styles = context.obtainStyledAttributes(attrs, GameButtonStyles.GameButtonView);

        image = (ImageView) findViewById(R.id.game_button_image);
        // Attributes are read by index; -1 marks an unset image resource, and in that case the
        // layout's own image stays.
        normalImageRes = styles.getResourceId(0, -1);
        pressedImageRes = styles.getResourceId(1, -1);

        if (normalImageRes != -1) {
            image.setImageResource(normalImageRes);
        }
        progressBar = (ProgressBar) findViewById(R.id.progress);

        titleView = (TextView) findViewById(R.id.game_button_text);
        // The font helper is skipped when the view is rendered in the layout editor preview.
        if (!isInEditMode()) {
            titleView.setTypeface(AppFonts.getButtonTypeface());
        }

        String text = styles.getString(2);
        if (!TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
        priceTag = findViewById(R.id.game_button_price_tag);

        // Price style: 0 - coins, 1 - energy
        ImageView priceImage = (ImageView) findViewById(R.id.price_image);
        // Any other value, including an unset attribute read as -1, leaves the badge and its icon
        // as the layout defines them.
        if (styles.getInt(3, -1) == 0) {
            priceTag.setBackgroundResource(R.drawable.game_bage_price);
            priceImage.setImageResource(R.drawable.game_price);
        } else if(styles.getInt(3, -1) == 1) {
            priceTag.setBackgroundResource(R.drawable.game_bage_price);
            priceImage.setImageResource(R.drawable.icon_energy_white_small);
        }
        // The attribute array is released once all four values are read and must not be used after
        // this.
        styles.recycle();

        setOnClickListener(new GameButtonClickListener(this));
    }

    public void setPressedState(boolean isPressed) {
        this.pressed = isPressed;

        image.setImageResource(isPressed ? pressedImageRes : normalImageRes);

        if (stateListener != null) {
            stateListener.onResult(pressed);
        }
    }

    public void setPrice(int val) {
        this.price = val;
        // Zero hides the badge entirely; any other value, negative ones included, is shown as
        // decimal text.
        if (this.price != 0) {
            priceTag.setVisibility(View.VISIBLE);
            TextView priceTv = (TextView) findViewById(R.id.game_button_price);
            priceTv.setText(String.valueOf(price));
        } else {
            priceTag.setVisibility(View.GONE);
        }
    }

    public void setProgress(boolean state) {
        progressBar.setVisibility(state ? View.VISIBLE : View.GONE);
    }
}
