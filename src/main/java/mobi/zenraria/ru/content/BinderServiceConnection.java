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

    protected BinderServiceConnection(Context context, Class<?> service, int flags) {
        this.intent = new Intent(context, service);
        this.flags = flags;
    }

    public boolean bind(Context context) {
        return context.bindService(intent, this, flags);
    }

    /**
     * The hook gets the current binder before it is dropped; Android itself does not call
     * onServiceDisconnected on an unbind.
     */
    public void unbind(Context context) {
        T old = binder;
        binder = null;
        if (old != null) {
            onServiceDisconnected2(old);
        }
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
        binder = (T) service;
        onServiceConnected2(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        T old = binder;
        binder = null;
        if (old != null) {
            onServiceDisconnected2(old);
        }
    }

    protected void onServiceConnected2(T binder) {
    }

    protected void onServiceDisconnected2(T binder) {
    }
}
