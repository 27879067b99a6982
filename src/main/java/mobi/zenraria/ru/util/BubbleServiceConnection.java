/*
 * Binds to the bubble list service through the intent from activity.bubble.resolveListIntent and
 * wraps the binder as IBubbleList. On connect it installs a new RemoteBubblesAdapter on the
 * activity; on disconnect it cancels that adapter's pending loads, then clears the list adapter.
 */
package mobi.zenraria.ru.util;

import android.os.IBinder;
import android.os.IInterface;

import mobi.zenraria.ru.content.TypedServiceConnection;
import mobi.dorvaza.client.content.BubbleListAdapterStub;
import mobi.dorvaza.client.content.IBubbleList;

public final class BubbleServiceConnection extends TypedServiceConnection {

    final BubbleListActivity activity;

    protected BubbleServiceConnection(BubbleListActivity activity) {
        super(activity.bubble.resolveListIntent(), 1);
        this.activity = activity;
    }

    protected IBubbleList asBubbleService(IBinder service) {
        return BubbleListAdapterStub.asInterface(service);
    }

    protected void attachAdapter(IBubbleList api) {
        RemoteBubblesAdapter adapter = new RemoteBubblesAdapter(activity, api);
        activity.setListAdapter(adapter);
    }

    /**
     * The cast expects the adapter set by attachAdapter. Cancelling first removes any queued
     * loader and updater runnables before the rows they target are dropped.
     */
    protected void detachAdapter(IBubbleList api) {
        ((RemoteBubblesAdapter) activity.getListAdapter()).cancelPendingLoads();
        activity.setListAdapter(null);
    }

    @Override
    protected void onConnected(IInterface api) {
        attachAdapter((IBubbleList) api);
    }

    @Override
    protected void onDisconnected(IInterface api) {
        detachAdapter((IBubbleList) api);
    }

    @Override
    protected IInterface asInterface(IBinder service) {
        return asBubbleService(service);
    }

}
