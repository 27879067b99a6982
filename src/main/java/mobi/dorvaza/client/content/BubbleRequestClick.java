/*
 * Click listener for the root view that sends the bubble's default request, built against the
 * parent's uri and sent by the parent's listener.
 */
package mobi.dorvaza.client.content;

import android.view.View;

/**
** Handles click on root bubble view
**
*/
final class BubbleRequestClick extends BubbleClickHandler {
  final Bubble bubble;

  public BubbleRequestClick(Bubble bubble, Bubble parent) {
    super(parent);
    this.bubble = bubble;
  }

  @Override public void onClick(View view) {
    if (bubble.request != null) {
      sendRequest(bubble.request);
    }
  }
}
