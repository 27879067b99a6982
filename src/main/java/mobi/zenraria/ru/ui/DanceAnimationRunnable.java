/*
 * Picks a random donate text, then sets the frame animation as the view's background and starts
 * it.
 */
package mobi.zenraria.ru.ui;

import android.graphics.drawable.AnimationDrawable;

import mobi.zenraria.game.android.ru.R;

class DanceAnimationRunnable implements Runnable {
  final DanceActivity activity;

  DanceAnimationRunnable(final DanceActivity danceActivity) {
    activity = danceActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void run() {
    activity.pickRandomDonateText();
    activity.animationView.setBackgroundResource(R.drawable.donate_anim);
    AnimationDrawable frameAnimation = (AnimationDrawable) activity.animationView.getBackground();
    // Making the drawable visible with restart set to true rewinds it to the first frame before
    // start is called.
    frameAnimation.setVisible(true, true);
    frameAnimation.start();
  }

}
