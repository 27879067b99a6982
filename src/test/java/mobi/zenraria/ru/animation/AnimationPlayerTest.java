/*
 * Runs AnimationPlayer end to end under Robolectric with native graphics. Artifact rows are
 * inserted into ArtifactTable, and their files are copied from a local GameServer into each row's
 * default file. SelectionManager is set up for the user before the player starts. The player draws
 * onto a SurfaceView whose holder is a dynamic proxy backed by one bitmap, and each post adds a
 * one-character event to the same list that the FrameListener fills. The test then reads that list
 * for frame order and checks the spec the player started with.
 */
package mobi.zenraria.ru.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ArtifactTable;
import mobi.zenraria.ru.server.GameServer;
import mobi.zenraria.ru.serverapi.model.DownloadItem;
import mobi.zenraria.ru.util.AppUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AnimationPlayerTest {

    /** A stored artifact row of the suite, as the downloader leaves it. */
    static DownloadItem artifact(int type, String name, String meta) {
        // Stores the meta JSON in the source URL field and records a download URI with a total of
        // 1 byte; the row is inserted at once, so it is already in the table when a caller writes
        // its file.
        DownloadItem item = new DownloadItem();
        item.setGroupKey("kate");
        item.setStorageMode(type);
        item.setName(name);
        item.setFileName("1");
        item.setSourceUrl(meta);
        item.getDownloadState().uri = "http://127.0.0.1/files/" + name;
        item.getDownloadState().totalBytes = 1;
        ArtifactTable.insert(item);
        return item;
    }

    /**
     * The TYPE_INT_RGB pixels start at zero, so every call encodes the same black 20 by 40 PNG.
     */
    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 40, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** An animation archive: <top>/META-INF/frames.json and its frames. */
    static void archive(File file, String framesJson, int frames) throws Exception {
        // frames.json goes first under idle/META-INF, then the frames as idle/frames/f00.png,
        // f01.png and so on; since the index follows a literal 0, frames=1 gives only f00.png and
        // index 10 would give f010.png. Closing the stream finishes the zip's central directory.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("idle/META-INF/frames.json"));
            zip.write(framesJson.getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < frames; i++) {
                zip.putNextEntry(new ZipEntry("idle/frames/f0" + i + ".png"));
                zip.write(png());
            }
        }
    }

    static class Frames implements FrameListener {
        /**
         * Events come from the listener and the holder proxy on the player's side and are read by
         * the test thread, so a copy-on-write list lets the test call contains and subList without
         * locking.
         */
        final CopyOnWriteArrayList<String> events = new CopyOnWriteArrayList<>();
        /**
         * Volatile so the spec and thread set in onStart are visible to the test thread and to the
         * proxy, which reads started's bounds on every post.
         */
        volatile FrameSpec started;
        volatile Thread renderThread;

        @Override
        public void onStart(FrameSpec spec) {
            // Set before the "start" event, so any post after onStart finds started non-null.
            started = spec;
            renderThread = Thread.currentThread();
            events.add("start");
        }

        @Override
        public void onFrameChange(FrameSpec spec) {
            events.add("change");
        }
    }

    /** Saves the stand-in server's file where the downloader leaves the artifact. */
    static void fetch(GameServer server, String name, DownloadItem item) throws Exception {
        // REPLACE_EXISTING lets a repeated fetch overwrite the item's default file instead of
        // failing.
        try (InputStream in = new URL(server.getBaseUrl() + "/files/" + name).openStream()) {
            Files.copy(in, item.getDefaultFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSuitesArchiveIsPlayedFrameByFrame() throws Exception {
        SessionManager.getInstance().setUserId("kate");
        DownloadItem idle = artifact(1, "kate_idle", "{\"bg\":\"base\",\"theme\":\"light\"}");
        DownloadItem base = artifact(0, "kate_base", "");
        DownloadItem wave = artifact(4, "kate_wave", "{\"bg\":\"base\"}");
        // The server is needed only for the copies, so it is stopped in finally, even when a fetch
        // throws, before anything plays.
        GameServer server = GameServer.start();
        try {
            fetch(server, "kate_idle.zip", idle);
            fetch(server, "kate_base.png", base);
            fetch(server, "kate_wave.zip", wave);
        } finally {
            server.stop();
        }

        // Called only once the rows and files are in place and the user id is set; the returned
        // instance is not kept.
        SelectionManager.getInstance(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Frames frames = new Frames();
        // The surface draws into a bitmap; each frame posted is told by the red of the clip's middle
        // pixel, whose high digit is c, d, e for the clip's three frames (each a shade lighter than
        // the one before) and f for the background.
        int[] size = AppUtils2.getScreenSize();
        // Every lockCanvas hands out a new Canvas over this one screen-sized bitmap, so each frame
        // overwrites the last and the check on post sees the frame just drawn.
        Bitmap screen = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        // Only lockCanvas and unlockCanvasAndPost act; every other holder call returns null, which
        // suits void and object results.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("lockCanvas")) {
                        return new Canvas(screen);
                    }
                    if (method.getName().equals("unlockCanvasAndPost")) {
                        // Reads started, so a post before onStart would throw
                        // NullPointerException. The event is the red value shifted right by four:
                        // a red of 0xd7 gives 0xd, logged as "d".
                        Rect bounds = frames.started.getBounds();
                        frames.events.add(Integer.toHexString(Color.red(screen.getPixel(bounds.centerX(), bounds.centerY())) >> 4));
                    }
                    return null;
                });
        // Overrides getHolder so that the player's drawing reaches the bitmap through the proxy.
        AnimationPlayer player = new AnimationPlayer(new SurfaceView(activity) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        }, frames);
        player.start();
        // Waits at most 200 times 25 ms, about five seconds, and stops early at the first
        // "change"; the assertions below fail if none arrives.
        for (int i = 0; i < 200 && !frames.events.contains("change"); i++) {
            Thread.sleep(25);
        }
        // A group with no clip leaves the selection of the one before playing.
        player.selectFrameSet("head", false);
        player.selectFrameSet("chest", false);
        // The half-second join times out while the render thread runs, so isAlive shows that the
        // two selections did not end it; after stop the thread gets up to five seconds to end.
        frames.renderThread.join(500);
        assertTrue(frames.renderThread.isAlive());
        player.stop();
        frames.renderThread.join(5000);

        // Every frame of the clip is drawn, in order, before the clip ends.
        assertEquals(Arrays.asList("start", "c", "d", "e", "change"), frames.events.subList(0, 5));
        assertEquals("kate-empty-right", frames.started.getStart());
        assertEquals(200, frames.started.getBounds().width());
        // The directory is the default file of the base row, the one named by the clip's bg meta.
        assertEquals(base.getDefaultFile(), frames.started.getDirectory());
    }
}
