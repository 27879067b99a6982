package mobi.zenraria.ru.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.SurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ArtifactTable;
import mobi.zenraria.ru.serverapi.model.DownloadItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationPlayerTest {

    /** A stored artifact row of the suite, as the downloader leaves it. */
    static DownloadItem artifact(int type, String name, String meta) {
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

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 40, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** An animation archive: <top>/META-INF/frames.json and its frames. */
    static void archive(File file, String framesJson, int frames) throws Exception {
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
        final CopyOnWriteArrayList<String> events = new CopyOnWriteArrayList<>();
        volatile FrameSpec started;
        volatile Thread renderThread;

        @Override
        public void onStart(FrameSpec spec) {
            started = spec;
            renderThread = Thread.currentThread();
            events.add("start");
        }

        @Override
        public void onFrameChange(FrameSpec spec) {
            events.add("change");
        }
    }

    @Test
    public void theSuitesArchiveIsPlayedFrameByFrame() throws Exception {
        SessionManager.getInstance().setUserId("kate");
        DownloadItem idle = artifact(1, "kate_idle", "{\"bg\":\"base\",\"theme\":\"light\"}");
        archive(idle.getDefaultFile(), "{\"start\":\"kate-empty-right\",\"end\":\"kate-empty-right\","
                + "\"tags\":[\"action/wait\"],\"frame\":{\"x\":10,\"y\":20,\"w\":20,\"h\":40}}", 3);
        DownloadItem base = artifact(0, "kate_base", "");
        try (FileOutputStream out = new FileOutputStream(base.getDefaultFile())) {
            out.write(png());
        }

        SelectionManager.getInstance(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Frames frames = new Frames();
        AnimationPlayer player = new AnimationPlayer(new SurfaceView(activity), frames);
        player.start();
        for (int i = 0; i < 200 && !frames.events.contains("change"); i++) {
            Thread.sleep(25);
        }
        player.stop();
        frames.renderThread.join(5000);

        assertEquals("start", frames.events.get(0));
        assertTrue(frames.events.contains("change"));
        assertEquals("kate-empty-right", frames.started.getStart());
        assertEquals(20, frames.started.getBounds().width());
        assertEquals(base.getDefaultFile(), frames.started.getDirectory());
    }
}
