/*
 * Binder contract for a remote list: item count, emptiness, and for each position an item view, a
 * loading view and a click PendingIntent. Any call may throw RemoteException.
 */
package mobi.dorvaza.client.content;

import android.app.PendingIntent;
import android.os.IInterface;
import android.os.RemoteException;
import android.widget.RemoteViews;

public interface IRemoteListAdapter extends IInterface {
    public int getItemCount() throws RemoteException;
    public boolean isEmpty() throws RemoteException;
    public RemoteViews getView(int position) throws RemoteException;
    public RemoteViews getLoadingView(int position) throws RemoteException;
    public PendingIntent getClickIntent(int position) throws RemoteException;
}
