/*
 * Client-side proxy for IRemoteListAdapter. Each method writes the interface token and any
 * position argument into a pooled Parcel, then transacts on the held binder with the matching
 * RemoteListAdapterStub code. It rethrows any remote exception before decoding the reply. Object
 * results come after a presence flag, where 0 means null. The order in which each method reads the
 * reply must match what RemoteListAdapterStub.onTransact writes for the same code. Both parcels
 * are recycled in finally blocks, so a failed transact does not leak them.
 */
package mobi.dorvaza.client.content;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;

class RemoteListAdapterProxy implements IRemoteListAdapter {
    /**
     * Binder for the remote adapter; asBinder returns it and every transaction uses it.
     */
    private IBinder mRemote;

    RemoteListAdapterProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public int getItemCount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try {
            // Must equal the descriptor RemoteListAdapterStub enforces, or the stub rejects the
            // call in enforceInterface.
            data.writeInterfaceToken("mobi.dorvaza.client.content.IRemoteListAdapter");
            mRemote.transact(RemoteListAdapterStub.TRANSACTION_getItemCount, data, reply, 0);
            // Rethrows any exception the stub recorded, so a failed remote call never yields a
            // value.
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public boolean isEmpty() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken("mobi.dorvaza.client.content.IRemoteListAdapter");
            mRemote.transact(RemoteListAdapterStub.TRANSACTION_isEmpty, data, reply, 0);
            reply.readException();
            // The stub sends the boolean as an int, 1 for true and 0 for false; any non-zero value
            // reads as true.
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public RemoteViews getView(int position) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        RemoteViews _result;
        try {
            data.writeInterfaceToken("mobi.dorvaza.client.content.IRemoteListAdapter");
            // The position is written after the token, matching the stub, which reads it right
            // after enforceInterface.
            data.writeInt(position);
            mRemote.transact(RemoteListAdapterStub.TRANSACTION_getView, data, _reply, 0);
            _reply.readException();
            // Flag 1 means a RemoteViews follows. Flag 0 means the stub returned null, and nothing
            // more is read.
            if (_reply.readInt() != 0) {
                _result = RemoteViews.CREATOR.createFromParcel(_reply);
            } else {
                _result = null;
            }
        } finally {
            _reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public RemoteViews getLoadingView(int position) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        RemoteViews _result;
        try {
            data.writeInterfaceToken("mobi.dorvaza.client.content.IRemoteListAdapter");
            data.writeInt(position);
            mRemote.transact(RemoteListAdapterStub.TRANSACTION_getLoadingView, data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                _result = RemoteViews.CREATOR.createFromParcel(_reply);
            } else {
                _result = null;
            }
        } finally {
            _reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public PendingIntent getClickIntent(int position) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        PendingIntent _result;
        try {
            data.writeInterfaceToken("mobi.dorvaza.client.content.IRemoteListAdapter");
            data.writeInt(position);
            mRemote.transact(RemoteListAdapterStub.TRANSACTION_getClickIntent, data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                // The PendingIntent is decoded with its own CREATOR, after the same 1/0 presence
                // flag.
                _result = PendingIntent.CREATOR.createFromParcel(_reply);
            } else {
                _result = null;
            }
        } finally {
            _reply.recycle();
            data.recycle();
        }
        return _result;
    }
}
