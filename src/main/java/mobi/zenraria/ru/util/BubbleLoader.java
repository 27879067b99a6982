/*
 * Runs on the adapter's loader handler: it fetches the next bubble for its position from the
 * remote list and posts a BubbleViewUpdater to the main handler to put it into the row. A
 * RemoteException is only printed and nothing is posted, so the row keeps its placeholder.
 */
package mobi.zenraria.ru.util;

import android.os.RemoteException;
import android.view.ViewGroup;

import mobi.dorvaza.client.content.Bubble;

class BubbleLoader implements Runnable {

    private final int position;
    private final ViewGroup container;
    final RemoteBubblesAdapter adapter;

    public BubbleLoader(RemoteBubblesAdapter adapter, int position, ViewGroup container) {
        this.adapter = adapter;
        this.position = position;
        this.container = container;
    }

    @Override
    public void run() {
        Bubble bubble;
        try {
            bubble = adapter.remoteBubbles.getNextBubble(position);
            adapter.mainHandler.post(new BubbleViewUpdater(adapter, container, bubble));
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
