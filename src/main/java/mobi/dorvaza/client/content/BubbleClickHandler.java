package mobi.dorvaza.client.content;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import mobi.dorvaza.base.PendingRequest;

/**
** Base class for bubble _click_ handlers.
**
*/
abstract class BubbleClickHandler implements View.OnClickListener {

  /**
   * Captured from the bubble at construction; later changes to that bubble are not seen.
   */
  private final BubbleActionListener actionListener;
  private final Uri uri;
  private final PendingIntent pendingIntent;

  /**
   ** Initialze the given base uri and pending intent
   */
  public BubbleClickHandler(Bubble bubble) {
    this.actionListener = bubble.actionListener;
    this.uri = bubble.uri;
    this.pendingIntent = bubble.pendingIntent;
  }

  /**
   ** Send the given request using action listener, adjusting request uri
   ** {@link PendingRequest.Builder#build(android.net.Uri)}. RunTimeException will be thrown
   ** if no actionListener was provided on Bubble init
   */
  public void sendRequest(PendingRequest.Builder request) {
    // The request is built against the captured uri at click time; a null listener throws
    // NullPointerException.
    actionListener.sendRequest(request.build(uri));
  }

  /**
   ** Sends the given intent using action listener. A runtime exception will be thrown
   ** if no actionListener was provided on Bubble init
   */
  public void sendIntent(Intent intent) {
    // The pending intent comes from the constructing bubble, not the one clicked.
    actionListener.startIntent(pendingIntent, intent);
  }

}
