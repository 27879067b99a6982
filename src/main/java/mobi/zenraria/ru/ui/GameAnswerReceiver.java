/*
 * Passes the answer text from a broadcast to the question fragment registered under the
 * TAG_GAME_QUESTION tag. If no such fragment exists, the broadcast is ignored.
 */
package mobi.zenraria.ru.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.zenraria.ru.ui.shop.GameFragment;

class GameAnswerReceiver extends BroadcastReceiver {
  final GameActivity activity;

  GameAnswerReceiver(final GameActivity gameActivity) {
    activity = gameActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void onReceive(Context context, Intent intent) {
    GameFragment gameFragment = (GameFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_GAME_QUESTION");
    if (gameFragment != null) {
      // A missing extra passes null to setAnswerText.
      gameFragment.setAnswerText(intent.getStringExtra("mobi.zenraria.ru.intent.extra.EXTRA_TEXT"));
    }
  }
}
