package mobi.zenraria.ru.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.server.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = AssistantApplication.class)
public class ImageViewLoaderTest {
    private GameServer server;
    private final List<String> errors = new ArrayList<>();

    private final ImageViewCallback callback = new ImageViewCallback() {
        @Override
        public void onLoadError(ImageView target, String url, Throwable error) {
            errors.add(url);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static void waitFor(ImageView view, List<String> errors) throws InterruptedException {
        for (int i = 0; i < 200 && shown(view) == null && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void imageIsLoadedThenServedFromMemoryAndDiskAndAMissingOneReportsItsError() throws Exception {
        ImageViewLoader loader = new ImageViewLoader();
        String url = server.getBaseUrl() + "/files/pic_red.png";

        ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        loader.displayWithCallback(url, first, 0, callback);
        waitFor(first, errors);
        Bitmap bitmap = shown(first);
        assertNotNull(bitmap);

        // From the memory cache: at once, the same bitmap.
        ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        loader.displayWithCallback(url, second, 0, callback);
        assertSame(bitmap, shown(second));

        // From the disk cache, with the server gone.
        String cached = loader.getCachedPath(url);
        assertTrue(new File(cached).exists());
        server.stop();
        ImageViewLoader.clearMemoryCache();
        ImageView third = new ImageView(RuntimeEnvironment.getApplication());
        loader.displayWithCallback(url, third, 0, callback);
        waitFor(third, errors);
        assertNotNull(shown(third));
        assertTrue(errors.isEmpty());

        server = GameServer.start();
        String missing = server.getBaseUrl() + "/files/no_such.png";
        ImageView fourth = new ImageView(RuntimeEnvironment.getApplication());
        loader.displayWithCallback(missing, fourth, 0, callback);
        waitFor(fourth, errors);
        assertEquals(missing, errors.get(0));
        assertNull(shown(fourth));
        assertNull(loader.getCachedPath(missing));
    }
}
