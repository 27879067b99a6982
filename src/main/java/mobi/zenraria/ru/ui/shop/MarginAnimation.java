/*
 * Animates the character view's left margin between offsetX and twice offsetX, growing it when
 * expanding and shrinking it otherwise, by rewriting the view's RelativeLayout params on each
 * frame.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

class MarginAnimation extends Animation {
    final CharacterFragment owner;
    final boolean expanding;

    MarginAnimation(CharacterFragment owner, boolean expanding) {
        this.owner = owner;
        this.expanding = expanding;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)owner.characterView.getLayoutParams();
        if (expanding) {
            // With offsetX 100 and interpolatedTime 0.5, expanding gives 150, on the way from 100
            // to 200.
            params.leftMargin = owner.offsetX + (int)(owner.offsetX * interpolatedTime);
        }
        else {
            // The reverse path: with offsetX 100 and time 0.5 this gives 200 - 50 = 150, ending at
            // 100.
            params.leftMargin = 2*owner.offsetX - (int)(owner.offsetX * interpolatedTime);
        }
        owner.characterView.setLayoutParams(params);
    }
}
