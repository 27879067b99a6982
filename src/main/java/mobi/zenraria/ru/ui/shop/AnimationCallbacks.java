/*
 * Animation listener that freezes the owner's controller when an animation starts and unfreezes it
 * when the animation ends, while repeats change nothing.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.animation.Animation;

class AnimationCallbacks implements Animation.AnimationListener {
    final CharacterFragment owner;

    AnimationCallbacks(CharacterFragment owner) {
        this.owner = owner;
    }

    public void onAnimationEnd(Animation animation) {
        owner.controller.unfreeze();
    }

    public void onAnimationRepeat(Animation animation) {}

    public void onAnimationStart(Animation animation) {
        owner.controller.freeze();
    }
}
