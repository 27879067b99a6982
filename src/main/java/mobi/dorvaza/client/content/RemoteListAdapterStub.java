/*
 * Server side of the IRemoteListAdapter Binder interface. For each incoming transaction code,
 * onTransact checks the interface token, reads the position if there is one, calls the matching
 * subclass method, and writes a no-exception marker followed by the result. asInterface returns
 * the local object when the binder is in this process. Otherwise it wraps the binder in
 * RemoteListAdapterProxy, which sends the same codes and reads replies in the same order.
 */
package mobi.dorvaza.client.content;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.widget.RemoteViews;

/**
 * Binder stub for IRemoteListAdapter; subclasses supply the adapter and this class dispatches
 * transactions to it.
 */
public abstract class RemoteListAdapterStub extends Binder implements IRemoteListAdapter {
    /**
     * Shared with RemoteListAdapterProxy; each code must name the same method on both sides.
     */
    static final int TRANSACTION_getItemCount = 1;
    static final int TRANSACTION_isEmpty = 2;
    static final int TRANSACTION_getView = 3;
    static final int TRANSACTION_getLoadingView = 4;
    static final int TRANSACTION_getClickIntent = 5;

    /**
     * Construct the stub at attach it to the interface.
     */
    public RemoteListAdapterStub() {
        // Registers this object under the descriptor, so queryLocalInterface can return it to
        // same-process callers.
        attachInterface(this, "mobi.dorvaza.client.content.IRemoteListAdapter");
    }

    /**
     * Cast an IBinder object into an IRemoteListAdapter interface,
     * generating a proxy if needed.
     */
    public static IRemoteListAdapter asInterface(IBinder obj) {
        // A null binder gives a null adapter rather than a proxy around null.
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("mobi.dorvaza.client.content.IRemoteListAdapter");
        // The instanceof check guards the cast in case a local interface of another type is
        // registered under this descriptor.
        return ((iin != null) && (iin instanceof IRemoteListAdapter)) ? 
        		(IRemoteListAdapter) iin : new RemoteListAdapterProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
        // Replies with the descriptor to the framework's interface query; no token is checked
        // here.
        case INTERFACE_TRANSACTION: {
            reply.writeString("mobi.dorvaza.client.content.IRemoteListAdapter");
            return true;
        }
        case TRANSACTION_getItemCount: {
            // Rejects callers whose interface token differs from this descriptor, before the
            // subclass method runs.
            data.enforceInterface("mobi.dorvaza.client.content.IRemoteListAdapter");
            int count = this.getItemCount();
            // The no-exception marker comes before the result, because the proxy calls
            // readException before reading the value.
            reply.writeNoException();
            reply.writeInt(count);
            return true;
        }
        case TRANSACTION_isEmpty: {
            data.enforceInterface("mobi.dorvaza.client.content.IRemoteListAdapter");
            boolean empty = this.isEmpty();
            reply.writeNoException();
            // Booleans travel as ints: true becomes 1 and false becomes 0.
            reply.writeInt(empty ? 1 : 0);
            return true;
        }
        case TRANSACTION_getView: {
            data.enforceInterface("mobi.dorvaza.client.content.IRemoteListAdapter");
            int position = data.readInt();
            RemoteViews result = this.getView(position);
            reply.writeNoException();
            // A 1 flag comes before a non-null view. A lone 0 stands for null, which tells the
            // proxy whether to unparcel.
            if (result != null) {
                reply.writeInt(1);
                // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a method's
                // return value.
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }
        case TRANSACTION_getLoadingView: {
            data.enforceInterface("mobi.dorvaza.client.content.IRemoteListAdapter");
            int position = data.readInt();
            RemoteViews result = this.getLoadingView(position);
            reply.writeNoException();
            if ((result != null)) {
                reply.writeInt(1);
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }
        case TRANSACTION_getClickIntent: {
            data.enforceInterface("mobi.dorvaza.client.content.IRemoteListAdapter");
            int position = data.readInt();
            PendingIntent result = this.getClickIntent(position);
            reply.writeNoException();
            if ((result != null)) {
                reply.writeInt(1);
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }
        }
        // Codes not listed above, including unknown ones, go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
