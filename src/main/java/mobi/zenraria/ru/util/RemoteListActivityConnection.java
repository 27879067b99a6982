/*
 * Binds the intent of a RemoteListView and, while bound, feeds the activity's list from the
 * agent's IRemoteListAdapter over the binder. asInterface turns the binder into that interface,
 * onConnected wraps it in a BaseAdapter set on the activity, and onDisconnected clears the list
 * again. Each call into the agent that can throw RemoteException falls back to an empty or blank
 * result.
 */
package mobi.zenraria.ru.util;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import mobi.dorvaza.client.content.IRemoteListAdapter;
import mobi.dorvaza.client.content.RemoteListAdapterStub;
import mobi.dorvaza.client.content.RemoteListView;
import mobi.zenraria.ru.content.TypedServiceConnection;

/**
 * Binds the list intent of a RemoteListView and shows the agent's rows in the activity's list
 * while the connection lasts.
 */
final class RemoteListActivityConnection extends TypedServiceConnection<IRemoteListAdapter> {

    final RemoteListActivity activity;

    RemoteListActivityConnection(RemoteListActivity activity, RemoteListView listView) {
        super(listView.getIntent(), 1);
        this.activity = activity;
    }

    @Override
    protected IInterface asInterface(IBinder service) {
        // onConnected casts what this returns to IRemoteListAdapter, so it must be that interface.
        return RemoteListAdapterStub.asInterface(service);
    }

    @Override
    protected void onConnected(IInterface api) {
        final IRemoteListAdapter rows = (IRemoteListAdapter) api;
        activity.setListAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                try {
                    return rows.getItemCount();
                } catch (RemoteException e) {
                    // A dead agent counts as zero rows rather than crashing the list.
                    return 0;
                }
            }

            @Override
            public boolean isEmpty() {
                return RemoteListActivity.callSafely(rows);
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is not reused: each row is built anew from the agent's RemoteViews.
                try {
                    // The agents' adapters fill a row's views in fillHeaderView, which gives getLoadingView.
                    return rows.getLoadingView(position).apply(activity, parent);
                } catch (RemoteException e) {
                    // An empty View keeps the row's slot filled when the call fails.
                    return new View(activity);
                }
            }
        });
    }

    @Override
    protected void onDisconnected(IInterface api) {
        // Drops the adapter so the list stops calling the lost binder.
        activity.setListAdapter(null);
    }
}
