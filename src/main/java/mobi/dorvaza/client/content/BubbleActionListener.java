package mobi.dorvaza.client.content;

import android.app.PendingIntent;
import android.content.Intent;

import mobi.dorvaza.base.PendingRequest;

/**
 * A bubble action listener, receiving requests and intents of clicked bubbles.
 */
public interface BubbleActionListener {

  /**
   * Call client agent for a bubble
   *
   * @param request An agent call request
   */
  void sendRequest(PendingRequest request);

  /**
   * Start application on behalf of the parent bubble, optionally patching intent
   *
   * @param intent   A pending intent of the bubble, or null
   * @param original An original intent to patch.
   */
  void startIntent(PendingIntent intent, Intent original);
}
