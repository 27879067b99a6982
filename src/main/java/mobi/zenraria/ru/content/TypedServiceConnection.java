package mobi.zenraria.ru.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binds the service the intent names and keeps its binder as the typed interface the subclass
 * makes of it (asInterface). Each subclass uses one of the two pairs of hooks.
 */
public abstract class TypedServiceConnection<T extends IInterface> implements ServiceConnection {
    private final Intent intent;
    private final int flags;
    private T service;

    protected TypedServiceConnection(Intent intent, int flags) {
        this.intent = intent;
        this.flags = flags;
    }

    public boolean onInterfaceConnected(Context context) {
        // Only starts the bind; the interface arrives later in onServiceConnected.
        return context.bindService(intent, this, flags);
    }

    /**
     * The hooks get the current interface before it is dropped; Android itself does not call
     * onServiceDisconnected on an unbind.
     */
    public void onInterfaceDisconnected(Context context) {
        // Here getService() still returns the old interface during the hooks, while in
        // onServiceDisconnected it is already null.
        T old = service;
        if (old != null) {
            onDisconnected(old);
            onServiceDisconnecting(old);
        }
        service = null;
        // Call only after a bind that succeeded, or Android throws IllegalArgumentException.
        context.unbindService(this);
    }

    public T getService() {
        return service;
    }

    /**
     * Must return an object of class T; onServiceConnected casts it unchecked.
     */
    protected abstract IInterface asInterface(IBinder binder);

    @SuppressWarnings("unchecked")
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = (T) asInterface(binder);
        // onConnected runs before onServiceConnected3, and on disconnect onDisconnected runs
        // before onServiceDisconnecting.
        onConnected(service);
        onServiceConnected3(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        T old = service;
        // The binding stays registered; Android reconnects it later through onServiceConnected.
        service = null;
        if (old != null) {
            onDisconnected(old);
            onServiceDisconnecting(old);
        }
    }

    protected void onConnected(IInterface api) {
    }

    protected void onDisconnected(IInterface api) {
    }

    protected void onServiceConnected3(IInterface service) {
    }

    protected void onServiceDisconnecting(IInterface service) {
    }
}
