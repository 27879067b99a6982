/*
 * Shared click listener for subviews: the clicked view's id selects a request from the bubble's
 * view requests, which is built with the parent's uri and sent; unknown ids are ignored.
 */
package mobi.dorvaza.client.content;

import android.view.View;

import mobi.dorvaza.base.PendingRequest;

final class BubbleViewRequestClick extends BubbleClickHandler {
  final Bubble bubble;

  public BubbleViewRequestClick(Bubble bubble, Bubble parent) {
    super(parent);
    this.bubble = bubble;
  }

  @Override public void onClick(View view) {

    int viewId = view.getId();

    PendingRequest.Builder request = bubble.viewRequests.get(viewId);
    if (request != null) {
      sendRequest(request);
    }
  }
}
