package mobi.zenraria.ru.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a service of this app and keeps its binder, cast to the binder class the service returns.
 */
public abstract class BinderServiceConnection<T extends IBinder> implements ServiceConnection {
    private final Intent intent;
    private final int flags;
    private T binder;
    private boolean bound;

    protected BinderServiceConnection(Context context, Class<?> service, int flags) {
        this(new Intent(context, service), flags);
    }

    protected BinderServiceConnection(Intent intent, int flags) {
        this.intent = intent;
        this.flags = flags;
    }

    public boolean bind(Context context) {
        // Records bindService's result; bound stays false when the service can't be bound.
        bound = context.bindService(intent, this, flags);
        return bound;
    }

    /**
     * True from a bind that succeeded to the unbind, whether the binder has come or not.
     */
    public boolean isBound() {
        return bound;
    }

    /**
     * The hook gets the current binder before it is dropped; Android itself does not call
     * onServiceDisconnected on an unbind.
     */
    public void unbind(Context context) {
        T old = binder;
        // Cleared before the hook runs, so inside it hasBinder() is already false.
        binder = null;
        bound = false;
        if (old != null) {
            onBinderDisconnected(old);
        }
        // Call only after a successful bind: Android throws IllegalArgumentException for a
        // connection it doesn't hold.
        context.unbindService(this);
    }

    public T asBinder() {
        return binder;
    }

    public boolean hasBinder() {
        return binder != null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast is unchecked, so a binder of another class fails only where a caller uses it as
        // T.
        binder = (T) service;
        onBinderConnected(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        T old = binder;
        // bound stays true: the binding remains registered, and Android calls onServiceConnected
        // again when the service comes back.
        binder = null;
        if (old != null) {
            onBinderDisconnected(old);
        }
    }

    protected void onBinderConnected(T binder) {
    }

    protected void onBinderDisconnected(T binder) {
    }
}
