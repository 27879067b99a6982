/*
 * Each start runs one worker thread. onStartCommand stores the extras, and downloadAll counts the
 * artifacts already on storage, then fetches the rest one at a time. It writes each DownloadInfo
 * to ArtifactTable after every attempt. Clients bind to get the connection's Messenger, then
 * register their own Messenger through onClientUpdated. The last progress and state are kept so a
 * client that registers late still hears them. The static running flag tells other code whether a
 * run is under way.
 */
package mobi.zenraria.ru.download.internal;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import mobi.zenraria.ru.database.ArtifactTable;
import mobi.zenraria.ru.serverapi.model.DownloadItem;
import mobi.zenraria.ru.util.ArtifactChecker;
import mobi.zenraria.ru.util.TraceLog;

/**
 * Downloads the artifacts of one config alias and types (extras EXTRA_ALIAS, EXTRA_NAME,
 * EXTRA_TYPES, EPI) that are not yet on storage, keeps their Artifacts rows up to date and tells
 * bound clients the progress and the end state (5 completed, 19 failed). A failed artifact is tried
 * once more; while it waits its status is pending and NUM_FAILED is 1. After a failure the restart
 * receiver stays registered and starts the service again when the network comes back.
 */
public class DownloaderService extends Service implements MessageSender {
    static final int STATE_COMPLETED = 5;
    static final int STATE_FAILED = 19;
    /**
     * Status of an artifact waiting for its second attempt.
     */
    static final int STATUS_WAITING_TO_RETRY = 194;
    /**
     * Worked through: numFailed goes from unset or 0 to 1 on a first failure, and 1 < 2, so the
     * artifact is retried after RETRY_DELAY ms. A second failure makes it 2, which is final. A row
     * stored with numFailed 1 from an earlier run gets no retry.
     */
    static final int MAX_ATTEMPTS = 2;
    static final long RETRY_DELAY = 1000L;

    /**
     * Written by the worker and the main thread, and read from anywhere through isServiceRunning.
     */
    private static volatile boolean running;
    /**
     * Static, so a receiver registered by one service instance can be unregistered by a later one.
     * Guarded by the class monitor.
     */
    private static ServiceRestartReceiver restartReceiver;
    private static Context restartReceiverContext;

    PendingIntent pendingIntent;
    String alias;
    String name;
    int[] types;
    boolean stateChanged;
    /**
     * Starts true, so right after a failure stateChanged is set only if the network goes down and
     * then comes back.
     */
    private boolean connected = true;

    /**
     * Keyed by the client's Messenger, so a client that registers twice replaces its listener. The
     * lock is shared between the worker that reports and the main thread that registers.
     */
    private final LinkedHashMap<Messenger, DownloadListener> clients = new LinkedHashMap<>();
    /**
     * Built at construction with this service as its MessageSender, and its Messenger is what
     * onBind returns.
     */
    private final DownloadConnection connection = DownloadFactory.createConnector(this);
    /**
     * -1 means no end state yet, so a new client is told only the progress.
     */
    private int state = -1;
    private DownloadProgressInfo progress;
    private Thread worker;

    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }

    /**
     * Same test as isStatusSuccess: a failed status (400..599) never counts as complete.
     */
    public static boolean isStatusComplete(int status) {
        return isStatusSuccess(status);
    }

    public static boolean isComplete(int status) {
        return isStatusSuccess(status);
    }

    public static boolean isServiceRunning() {
        return running;
    }

    /**
     * Starts the service when an artifact of the alias and types is not downloaded: 2 started, 0
     * nothing to do.
     */
    public static int startDownload(Context context, PendingIntent pendingIntent, Class<?> serviceClass, String alias, String name, int... types) {
        boolean needed = false;
        // A row counts as needed when its status is not 2xx or its default file is missing; for
        // example, a row with status 200 whose file was deleted.
        for (DownloadItem item : ArtifactTable.queryByAlias(alias, ArtifactChecker.filterArtifacts(alias, types))) {
            if (!isStatusSuccess(item.getDownloadState().status) || !item.getDefaultFile().exists()) {
                needed = true;
            }
        }
        // 0 means every matching artifact is marked done and present, and no intent is sent.
        if (!needed) {
            return 0;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra("EPI", pendingIntent);
        intent.putExtra("EXTRA_ALIAS", alias);
        intent.putExtra("EXTRA_NAME", name);
        intent.putExtra("EXTRA_TYPES", types);
        context.startService(intent);
        return 2;
    }

    public static int startDownload(Context context, Intent notificationIntent, Class<?> serviceClass, String alias, String name, int... types) {
        // With FLAG_UPDATE_CURRENT, an existing PendingIntent with request code 0 for an equal
        // intent keeps its identity but gets these extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return startDownload(context, pendingIntent, serviceClass, alias, name, types);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start that arrives while a worker is running is ignored, extras included, so the first
        // start's alias holds until the run ends. A null intent does nothing.
        if (intent != null && worker == null) {
            pendingIntent = intent.getParcelableExtra("EPI");
            alias = intent.getStringExtra("EXTRA_ALIAS");
            name = intent.getStringExtra("EXTRA_NAME");
            types = intent.getIntArrayExtra("EXTRA_TYPES");
            running = true;
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadAll();
                }
            }, "downloader");
            worker.start();
        }
        // The system does not restart the service after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client binds to the same Messenger. A client is identified only later, when its
        // own Messenger arrives in message 1.
        return connection.getMessenger().getBinder();
    }

    @Override
    public void onDestroy() {
        // Cleared here as well as at the end of downloadAll, for a service destroyed during a run.
        running = false;
        super.onDestroy();
    }

    /**
     * A client registers the Messenger it listens on and hears the current state and progress at
     * once.
     */
    @Override
    public void onClientUpdated(Messenger clientMessenger) {
        // State and progress are replayed under the same lock the reporters use, so no update
        // falls between registering and the replay.
        DownloadListener listener = DownloadHelper.createListener(clientMessenger);
        synchronized (clients) {
            clients.put(clientMessenger, listener);
            if (progress != null) {
                listener.onProgress(progress);
            }
            if (state != -1) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * stateChanged is set when the network has come back since the last call.
     */
    void updateState() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean now = info != null && info.isConnected();
        // Only a change from down to up sets the flag: connected false then now true gives true,
        // while true then true gives false.
        stateChanged = now && !connected;
        connected = now;
    }

    void downloadAll() {
        // The rows are queried again rather than reused from startDownload, so changes made since
        // then are seen.
        List<DownloadItem> items = ArtifactTable.queryByAlias(alias, ArtifactChecker.filterArtifacts(alias, types));
        List<DownloadItem> pending = new ArrayList<>();
        long total = 0;
        long done = 0;
        for (DownloadItem item : items) {
            DownloadInfo info = item.getDownloadState();
            // Artifacts already present count toward both sums by their file length. For example,
            // files of 100 and 50 bytes plus one pending artifact of 300 give total 450 and done
            // 150.
            if (isStatusSuccess(info.status) && item.getDefaultFile().exists()) {
                done += item.getDefaultFile().length();
                total += item.getDefaultFile().length();
            } else {
                pending.add(item);
                // An unknown size (-1) adds 0.
                total += Math.max(info.totalBytes, 0);
            }
        }
        boolean failed = false;
        for (DownloadItem item : pending) {
            DownloadInfo info = item.getDownloadState();
            while (true) {
                try {
                    new DownloadRequest(item).run();
                    // The row is written after each success, so a run that stops early keeps the
                    // artifacts it has already fetched.
                    ArtifactTable.update(info);
                    done += info.currentBytes;
                    // Keeps total at least equal to done when sizes were unknown: with total 0 and
                    // a 500-byte file, progress reads 500 of 500.
                    total = Math.max(total, done);
                    reportProgress(new DownloadProgressInfo(total, done));
                    break;
                } catch (DownloadException e) {
                    TraceLog.error(2097152, "download failed", e.getMessage(), e.errorCode);
                    // numFailed may be -1 (unset) or a count carried over from the stored row;
                    // taking the max with 0 turns -1 into a first failure of 1.
                    info.numFailed = Math.max(info.numFailed, 0) + 1;
                    if (info.numFailed < MAX_ATTEMPTS) {
                        // 194 is neither success nor error, so the artifact reads as pending. The
                        // row is written before the pause.
                        info.status = STATUS_WAITING_TO_RETRY;
                        ArtifactTable.update(info);
                        try {
                            Thread.sleep(RETRY_DELAY);
                        } catch (InterruptedException ignored) {
                        }
                        continue;
                    }
                    // The final status is the HTTP error or 495 from DownloadRequest, so the row
                    // reads as failed.
                    info.status = e.errorCode;
                    ArtifactTable.update(info);
                    // A failure ends only this artifact's loop; the remaining artifacts are still
                    // tried, and the run ends as failed.
                    failed = true;
                    break;
                }
            }
        }
        // After a full success the receiver is dropped; after a failure it is registered again.
        // Both happen before clients hear the end state.
        updateRestartReceiver(failed);
        reportState(failed ? STATE_FAILED : STATE_COMPLETED);
        running = false;
        // Clearing worker lets a later onStartCommand begin a new run.
        worker = null;
        stopSelf();
    }

    /**
     * The receiver lives on the application context, so it outlasts the stopped service.
     */
    private void updateRestartReceiver(boolean register) {
        Context app = getApplicationContext();
        synchronized (DownloaderService.class) {
            // Any receiver from an earlier run is unregistered first, so at most one is registered
            // at a time.
            if (restartReceiver != null) {
                restartReceiverContext.unregisterReceiver(restartReceiver);
                restartReceiver = null;
            }
            if (register) {
                // Records the current connectivity as the baseline that the next updateState call
                // is compared against.
                updateState();
                restartReceiver = new ServiceRestartReceiver(this, this);
                restartReceiverContext = app;
                app.registerReceiver(restartReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    private void reportProgress(DownloadProgressInfo info) {
        synchronized (clients) {
            // The latest progress is kept for clients that register later.
            progress = info;
            for (DownloadListener listener : clients.values()) {
                listener.onProgress(info);
            }
        }
    }

    private void reportState(int newState) {
        synchronized (clients) {
            state = newState;
            for (DownloadListener listener : clients.values()) {
                listener.onStateChanged(newState);
            }
        }
    }
}
