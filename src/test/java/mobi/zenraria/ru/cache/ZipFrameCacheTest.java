package mobi.zenraria.ru.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipFrameCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String zip(String name, String... entries) throws Exception {
        File file = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(("frame " + entry).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file.getPath();
    }

    private static String read(Pair<? extends InputStream, ZipFile> entry) throws Exception {
        String text = IOUtils.toString(entry.first, StandardCharsets.UTF_8);
        if (entry.second != null) {
            entry.second.close();
        }
        return text;
    }

    @Test
    public void framesOfTheAnimationAreExtractedAndServedFromMemory() throws Exception {
        String anim = zip("kate_idle.zip", "idle/f01.png", "idle/f02.png", "idle/123", "talk/f01.png");

        String[] frames = ZipFrameCache.extractFrames(anim + "#idle");

        // Digit-only names and other folders are left out.
        assertArrayEquals(new String[]{"idle/f01.png".substring(5), "f02.png"}, frames);
        Pair<? extends InputStream, ZipFile> cached = ZipFrameCache.openEntry(anim + "#idle/f02.png", true);
        assertNull(cached.second);
        assertEquals("frame idle/f02.png", read(cached));
        // Without cacheOnly the frame comes from the archive.
        Pair<? extends InputStream, ZipFile> fromZip = ZipFrameCache.openEntry(anim + "#idle/f01.png", false);
        assertNotNull(fromZip.second);
        assertEquals("frame idle/f01.png", read(fromZip));
        assertNull(ZipFrameCache.openEntry(anim + "#idle/missing.png", false));
    }

    @Test
    public void anotherArchiveEvictsTheCachedFrames() throws Exception {
        String first = zip("a.zip", "idle/f01.png");
        String second = zip("b.zip", "idle/f01.png");
        ZipFrameCache.extractFrames(first + "#idle");
        ZipFrameCache.extractFrames(second + "#idle");

        Pair<? extends InputStream, ZipFile> evicted = ZipFrameCache.openEntry(first + "#idle/f01.png", true);
        assertNotNull(evicted.second);
        assertEquals("frame idle/f01.png", read(evicted));
        assertNull(ZipFrameCache.openEntry(second + "#idle/f01.png", true).second);
    }
}
