/*
 * Tests for two caches. DiskCache stores downloaded bytes as files named by ImageLoader.hashKey,
 * and once its size limit is passed it drops the least recently used entry. BitmapMemoryCache
 * limits its bitmaps by byte size and drops recycled ones. The disk tests point the cache
 * directory at a JUnit temporary folder.
 */
package mobi.zenraria.ru.imageloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ImageCacheEvictionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void diskCacheDropsTheLeastRecentFilesPastItsSizeAndSkipsLargeImages() throws Exception {
        // A 100-byte limit: three 40-byte entries add up to 120 bytes, so one must be evicted.
        DiskCache cache = new DiskCache(100);
        cache.directory = tmp.getRoot();

        cache.putBytes("http://h/a", new byte[40]);
        cache.putBytes("http://h/b", new byte[40]);
        // Reading a's path counts as a use, which leaves b as the least recently used entry before
        // c arrives.
        File a = new File(cache.getPath("http://h/a"));
        cache.putBytes("http://h/c", new byte[40]);

        // a was read last, so b goes, file and all.
        assertTrue(a.exists());
        assertNull(cache.getPath("http://h/b"));
        // The file is named by hashKey of the URL, so this checks the evicted file is deleted from
        // disk.
        assertFalse(new File(tmp.getRoot(), ImageLoader.hashKey("http://h/b")).exists());
        assertNotNull(cache.getPath("http://h/c"));

        // A 300001-byte image is not kept at all.
        cache.putBytes("http://h/big", new byte[300001]);
        assertNull(cache.getPath("http://h/big"));
    }

    @Test
    public void diskCacheKeepsTwoUrlsThatDifferOnlyInTheirFirstHalfApart() throws Exception {
        DiskCache cache = new DiskCache(100);
        cache.directory = tmp.getRoot();
        // Both URLs end in the same "/x/rose.png". The first must still hold {1} after the second
        // is written, so the file key must depend on the whole URL.
        cache.putBytes("http://a/x/rose.png", new byte[] {1});
        cache.putBytes("http://b/x/rose.png", new byte[] {2});
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(cache.getPath("http://a/x/rose.png")).toPath()));
    }

    @Test
    public void memoryCacheEvictsByBitmapBytes() {
        Bitmap small = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A 10x10 ARGB_8888 bitmap takes 10*4*10 = 400 bytes, so the capacity of 800 fits exactly
        // two bitmaps.
        BitmapMemoryCache cache = new BitmapMemoryCache(2 * small.getRowBytes() * small.getHeight());
        cache.put("a", small);
        cache.put("b", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        cache.put("c", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Adding c pushes the total over 800, and a, the oldest entry, is evicted.
        assertNull(cache.get("a"));
        assertNotNull(cache.get("c"));

        Bitmap recycled = cache.get("b");
        // Once a cached bitmap is recycled, get returns null for it and removes its entry from
        // lru.
        recycled.recycle();
        assertNull(cache.get("b"));
        assertNull(cache.lru.get("b"));
    }
}
