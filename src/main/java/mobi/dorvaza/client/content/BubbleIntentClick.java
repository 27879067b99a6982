/*
 * Click listener that fires the bubble's click intent through the parent's action listener,
 * passing the parent's pending intent.
 */
package mobi.dorvaza.client.content;

import android.view.View;

/**
** Invoke intent when pressed
**
*/

final class BubbleIntentClick extends BubbleClickHandler {

  final Bubble bubble;

  public BubbleIntentClick(Bubble bubble, Bubble parent) {
    super(parent);
    this.bubble = bubble;
  }

  @Override public void onClick(View view) {
    if (bubble.clickIntent != null) {
      sendIntent(bubble.clickIntent);
    }
  }
}
