/*
 * Opens a question fragment for each broadcast that carries a question id, reading the category
 * name and progress from the intent extras. When the broadcast comes from a previous question, the
 * old question fragment is popped and removed before the new one is added. The new fragment is
 * then pushed onto the back stack under the same tag.
 */
package mobi.zenraria.ru.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.ui.shop.GameFragment;

class GameQuestionReceiver extends BroadcastReceiver {
  final GameActivity activity;

  GameQuestionReceiver(final GameActivity gameActivity) {
    activity = gameActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void onReceive(Context context, Intent intent) {
    int questionId = intent.getIntExtra("QUESTION_ID", -1);
    int current = intent.getIntExtra("CATEGORY_ANSWERED", 0);
    int total = intent.getIntExtra("CATEGORY_TOTAL", 0);
    String category = intent.getStringExtra("CATEGORY_NAME");
    boolean fromQuestion = intent.getBooleanExtra("FROM_QUESTION", false);
    // A value of -1, or a missing QUESTION_ID extra, makes the broadcast do nothing.
    if (questionId != -1) {
      if (fromQuestion) {
        // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the named entry itself is popped along with any
        // entries above it.
        activity.getSupportFragmentManager().popBackStack("TAG_GAME_QUESTION", 1);
      }

      Fragment gameFragment = activity.getSupportFragmentManager().findFragmentByTag("TAG_GAME_QUESTION");
      android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
      if (fromQuestion && gameFragment != null) {
        // popBackStack runs asynchronously, so the old fragment may still be found here. It is
        // removed explicitly in the same transaction that adds the new one.
        transaction.remove(gameFragment);
      }
      transaction.add(R.id.game_fragment, GameFragment.newInstance(
          questionId,
          total,
          current,
          category,
          activity),
          "TAG_GAME_QUESTION");
      transaction.addToBackStack("TAG_GAME_QUESTION");
      transaction.commit();
    }
  }
}
