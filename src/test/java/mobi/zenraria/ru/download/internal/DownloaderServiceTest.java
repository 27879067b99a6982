/*
 * Runs DownloaderService under Robolectric against a local GameServer, with storage stats
 * registered and the app's config and API URLs pointed at that server. Setup stores the suite's
 * artifact rows through the shop sync, creates the service, routes binds to its binder, and
 * connects a client whose listener records state changes and progress and, once bound, sends its
 * own messenger to the service. Each test starts a download for the kate alias, hands the started
 * intent to the service and polls until a state arrives, then checks the artifact rows, the
 * checker result and, after a failure, the restart when connectivity returns.
 */
package mobi.zenraria.ru.download.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ArtifactTable;
import mobi.zenraria.ru.serverapi.model.DownloadItem;
import mobi.zenraria.ru.server.GameServer;
import mobi.zenraria.ru.task.SyncNuanceTask;
import mobi.zenraria.ru.util.ArtifactChecker;
import mobi.zenraria.ru.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {
    private GameServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> states = new ArrayList<>();
    private final List<DownloadProgressInfo> progress = new ArrayList<>();
    private DownloadConnection client;
    private ServiceController<DownloaderService> service;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        // registerStats gives block count, free blocks and available blocks of 1000 each, so
        // external storage appears to have room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Prefs.setPreference("versionCheckUrl", server.getConfigUrl());
        // The config is fetched once a day: point the app at this test's server in any case.
        AppConfig.getInstance().setApiServerUrl(server.getBaseUrl() + "/api/");
        // Clears the access token held by the shared session singleton before the sync runs.
        SessionManager.getInstance().setAccessToken(null);
        // The suite's artifact rows, as the shop sync stores them.
        new SyncNuanceTask(false).call();

        service = Robolectric.buildService(DownloaderService.class).create();
        // Any bind to DownloaderService receives this instance's binder, so the client talks to
        // the service this test controls.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloaderService.class), service.get().onBind(null));
        client = DownloadHelper.createConnection(new DownloadListener() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }

            @Override
            public void onProgress(DownloadProgressInfo info) {
                progress.add(info);
            }

            @Override
            public void onBound(Messenger messenger) {
                // Once bound, the client sends its own messenger to the service so the service's
                // updates reach this listener.
                DownloadFactory.createSender(messenger).onClientUpdated(client.getMessenger());
            }
        }, DownloaderService.class);
        client.connect(app);
        // Idles the main looper so the bind callback, and with it the client's messenger, has
        // reached the service before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void runStartedService() throws InterruptedException {
        // Robolectric lists the bind intent among the started ones too.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.hasExtra("EXTRA_ALIAS"));
        assertEquals("kate", started.getStringExtra("EXTRA_ALIAS"));
        service.withIntent(started).startCommand(0, 1);
        // Polls up to 400 times at 25 ms, about 10 s, idling the main looper so updates posted
        // there reach the listener, until the first state is recorded.
        for (int i = 0; i < 400 && states.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private DownloadItem row(String name) {
        // Finds the stored kate artifact with the given full name, and fails with that name if
        // there is none.
        for (DownloadItem item : ArtifactTable.queryByAlias("kate")) {
            if (item.getFullName().equals(name)) {
                return item;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void artifactsAreDownloadedWithProgressAndTheCheckThenAnswersReady() throws Exception {
        // the sync stored the suite's interactions beside its animations
        row("kate_wave");
        // The checker answers 1 before any download and 0 once every file is in place, as the
        // later assertion shows.
        assertEquals(1, ArtifactChecker.checkArtifacts("kate", 0, 1).getStatus());

        // Starting returns 2 while a download is needed; after the run the same call at the end
        // returns 0.
        assertEquals(2, DownloadHelper.startDownload(app, (PendingIntent) null, DownloaderService.class, "kate", "Kate", 0, 1));
        runStartedService();

        // A completed run reports exactly one state, 5.
        assertEquals(List.of(5), states);
        DownloadProgressInfo last = progress.get(progress.size() - 1);
        assertEquals(2, progress.size());
        assertEquals(last.overallTotal, last.overallProgress);
        DownloadItem idle = row("kate_idle");
        // The idle artifact ends with status 200 and a recorded byte count equal to its stored
        // file's length.
        assertEquals(200, idle.getDownloadState().status);
        assertEquals(idle.getDefaultFile().length(), idle.getDownloadState().currentBytes);
        assertTrue(row("kate_base").getDefaultFile().exists());
        assertEquals(0, ArtifactChecker.checkArtifacts("kate", 0, 1).getStatus());
        assertEquals(0, DownloadHelper.startDownload(app, (PendingIntent) null, DownloaderService.class, "kate", "Kate", 0, 1));
    }

    @Test
    public void aFailedDownloadIsTriedTwiceReportedAndRestartedWhenTheNetworkReturns() throws Exception {
        DownloadItem idle = row("kate_idle");
        // Points the idle artifact at a file the server lacks, so its download gets 404 while the
        // base artifact still downloads.
        idle.getDownloadState().uri = server.getBaseUrl() + "/files/missing.zip";
        ArtifactTable.update(idle.getDownloadState());

        DownloadHelper.startDownload(app, (PendingIntent) null, DownloaderService.class, "kate", "Kate", 0, 1);
        runStartedService();

        // A run with a failed artifact reports the single state 19 instead of 5.
        assertEquals(List.of(19), states);
        assertEquals(404, row("kate_idle").getDownloadState().status);
        // numFailed of 2 shows the failing download was attempted twice before the failure was
        // reported.
        assertEquals(2, row("kate_idle").getDownloadState().numFailed);
        assertEquals(200, row("kate_base").getDownloadState().status);
        assertEquals(1, ArtifactChecker.checkArtifacts("kate", 0, 1).getStatus());

        // Network lost, then back: the service is started again for the same artifacts.
        service.destroy();
        // With no active network the connectivity broadcast must not start the service, so no
        // started intent is queued.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedService());
        // With a connected Wi-Fi network the same broadcast now queues a start of
        // DownloaderService for kate.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals("kate", restart.getStringExtra("EXTRA_ALIAS"));
        assertEquals(DownloaderService.class.getName(), restart.getComponent().getClassName());
    }
}
