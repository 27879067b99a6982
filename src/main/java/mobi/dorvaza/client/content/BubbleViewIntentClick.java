/*
 * One listener, shared by every subview given an intent, that looks up the clicked view's id in
 * the bubble's view intents and starts the match.
 */
package mobi.dorvaza.client.content;

import android.content.Intent;
import android.view.View;

/**
 ** Consumes clicks, which where set via {@link Bubble#setViewIntent(int, android.content.Intent)}
 **
 */
final class BubbleViewIntentClick extends BubbleClickHandler {

  final Bubble bubble;

  public BubbleViewIntentClick(Bubble bubble, Bubble parent) {
    super(parent);
    this.bubble = bubble;
  }

  @Override public void onClick(View view) {

    int viewId = view.getId();

    Intent intent = bubble.viewIntents.get(viewId);

    if (intent != null) {
      sendIntent(intent);
    }
  }
}
