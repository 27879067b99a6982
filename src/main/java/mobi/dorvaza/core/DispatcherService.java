/*
 * A started and bound Android service that keeps one CoreServiceStub per intent data Uri in
 * sessions. Starting or binding creates the stub the first time a Uri is seen. Bind and rebind
 * attach it and unbind detaches it. Destroy releases and removes every stub, then sends message 1
 * to the dispatcher handler.
 */
package mobi.dorvaza.core;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;

import mobi.dorvaza.util.HandlerFactory;
import mobi.dorvaza.core.location.DispatcherHelper;

public class DispatcherService extends Service {
    Handler handler;

    DispatcherHelper helper;

    @Override
    public void onCreate() {
        super.onCreate();
        helper = new DispatcherHelper(this);
        handler = HandlerFactory.createHandler("dispatcher", new DispatchCallback(this));
    }

    private final HashMap<Uri, CoreServiceStub> sessions = new HashMap<Uri, CoreServiceStub>();

    /**
     * START_REDELIVER_INTENT makes the system restart the service with the last intent if it is
     * killed, which recreates the session for that Uri.
     */
    public int onStartCommand(Intent i, int flags, int startId) {
        final Uri uri = i.getData();
        if (!sessions.containsKey(uri)) {
            CoreServiceStub commandExecutorStub = new CoreServiceStub(this, uri);
            sessions.put(uri, commandExecutorStub);

        }
        return Service.START_REDELIVER_INTENT;
    }

    public IBinder onBind(Intent intent) {
        // Starting the service as well as binding keeps it alive after the last client unbinds.
        startService(intent);
        Uri uri = intent.getData();
        if (!sessions.containsKey(uri)) {
            CoreServiceStub commandExecutorStub = new CoreServiceStub(this, uri);
            sessions.put(uri, commandExecutorStub);
        }
        CoreServiceStub commandExecutor = sessions.get(uri);
        commandExecutor.attach();
        return commandExecutor;
    }

    @Override
    public void onRebind(Intent intent) {
        Uri uri = intent.getData();
        CoreServiceStub commandExecutor = sessions.get(uri);
        commandExecutor.attach();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Uri uri = intent.getData();
        // Returning true makes the system call onRebind, not onBind, when a client binds again
        // with this intent.
        CoreServiceStub commandExecutor = sessions.get(uri);
        commandExecutor.detach();
        return true;
    }

    @Override
    public void onDestroy() {
        // Stubs are removed through the iterator, since removing from the map directly while
        // iterating would throw ConcurrentModificationException.
        for (Iterator<CoreServiceStub> iterator = sessions.values().iterator(); iterator.hasNext();) {
            iterator.next().release();
            iterator.remove();
        }
        Message.obtain(handler, 1).sendToTarget();
        super.onDestroy();
    }
}
