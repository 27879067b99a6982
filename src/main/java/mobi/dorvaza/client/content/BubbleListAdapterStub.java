/*
 * Server side of the Bubble list Binder interface. A subclass implements getCount, getBubble and
 * getNextBubble. onTransact decodes each incoming code, calls the matching method and writes the
 * result in the layout BubbleListAdapterProxy reads. asInterface returns the local object for
 * same-process callers, so they skip parceling, and wraps remote binders in a proxy. The
 * transaction codes and the descriptor string are shared with the proxy and must stay in step with
 * it.
 */
package mobi.dorvaza.client.content;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class BubbleListAdapterStub extends Binder implements IBubbleList {
    /**
     * The proxy sends these codes and onTransact matches them; renumbering only one side would
     * route calls to the wrong method.
     */
    static final int TRANSACTION_getCount = 1;
    static final int TRANSACTION_getBubble = 2;
    static final int TRANSACTION_getNextBubble = 3;

    /**
     * Construct the stub at attach it to the interface.
     */
    public BubbleListAdapterStub() {
        // Registers this object under the descriptor, so queryLocalInterface in asInterface can
        // find it within the same process.
        attachInterface(this, "mobi.dorvaza.client.content.IBubbleListAdapter");
    }

    /**
     * Cast an IBinder object into an IBubbleListAdapter interface,
     * generating a proxy if needed.
     */
    public static IBubbleList asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        // Non-null only when the binder lives in this process; a remote binder yields null and is
        // wrapped in a new proxy.
        IInterface iin = obj.queryLocalInterface("mobi.dorvaza.client.content.IBubbleListAdapter");
        return ((iin != null) && (iin instanceof IBubbleList)) ? 
        		(IBubbleList) iin : new BubbleListAdapterProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                // Answers the framework's descriptor query without checking an interface token.
                reply.writeString("mobi.dorvaza.client.content.IBubbleListAdapter");
                return true;
            }
            case TRANSACTION_getCount: {
                // Throws SecurityException if the caller's token differs from this descriptor,
                // before any argument is read.
                data.enforceInterface("mobi.dorvaza.client.content.IBubbleListAdapter"); 
                int _result = getCount();
                // The no-exception marker must come before the result, because the proxy calls
                // readException before reading the value.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getBubble: {
                data.enforceInterface("mobi.dorvaza.client.content.IBubbleListAdapter"); 
                int _arg0 = data.readInt();
                Bubble _result = this.getBubble(_arg0);
                reply.writeNoException();
                // A 1/0 presence flag goes ahead of the Bubble, so the proxy can return null for
                // an absent item.
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getNextBubble: {
                data.enforceInterface("mobi.dorvaza.client.content.IBubbleListAdapter"); 
                int _arg0 = data.readInt();
                Bubble _result = this.getNextBubble(_arg0);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
        }
        // Any code not listed above goes to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
