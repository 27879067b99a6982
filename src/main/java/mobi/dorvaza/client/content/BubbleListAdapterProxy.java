/*
 * Client side of a Binder pair for a list of Bubble items. Each call packs its arguments into a
 * pooled Parcel and sends it through the held IBinder with a transaction code from
 * BubbleListAdapterStub, then unpacks the reply. The interface token written first must equal the
 * descriptor the stub enforces. Both parcels are recycled in finally blocks, so they are returned
 * to the pool even when transact or readException throws.
 */
package mobi.dorvaza.client.content;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class BubbleListAdapterProxy implements IBubbleList {
    /**
     * The binder that every call transacts on; asBinder returns this same object.
     */
    private IBinder mRemote;

    BubbleListAdapterProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public int getCount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("mobi.dorvaza.client.content.IBubbleListAdapter");
            mRemote.transact(BubbleListAdapterStub.TRANSACTION_getCount, data, _reply, 0);
            // Rethrows any exception the stub wrote into the reply, before the result is read.
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            data.recycle();
        }
        return _result;
    }

	@Override
	public Bubble getBubble(int position) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Bubble _result;
        try {
            data.writeInterfaceToken("mobi.dorvaza.client.content.IBubbleListAdapter");
            // The position goes after the token, because the stub reads it right after
            // enforceInterface.
            data.writeInt(position);
            mRemote.transact(BubbleListAdapterStub.TRANSACTION_getBubble, data, _reply, 0);
            _reply.readException();
            // The stub writes 1 before a parcelled Bubble and 0 for null. This flag must be read
            // first so that reading the Bubble starts at the right offset.
            if (_reply.readInt() != 0) {
                _result = Bubble.CREATOR.createFromParcel(_reply);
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
	public Bubble getNextBubble(int position) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Bubble _result;
        try {
            data.writeInterfaceToken("mobi.dorvaza.client.content.IBubbleListAdapter");
            data.writeInt(position);
            mRemote.transact(BubbleListAdapterStub.TRANSACTION_getNextBubble, data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                _result = Bubble.CREATOR.createFromParcel(_reply);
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
