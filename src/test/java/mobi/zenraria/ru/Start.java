package mobi.zenraria.ru;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.ui.HomeActivity;
import mobi.zenraria.ru.ui.HomeHost;

/**
 * The start command (README): runs the app in Robolectric from its launcher against the
 * stand-in game server, as a new user answering OK to the download prompt, until the home screen
 * greets; prints what the screen shows and writes target/start.png. Outside `mvn test`; run with
 * `mvn -B -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        HomeHost host = new HomeHost();
        try {
            // awaitText waits until the greeting for the with-internet case shows.
            HomeActivity home = host.open(host.startup());
            host.awaitText(home.getString(R.string.acquaintance_internet));
            View screen = home.getWindow().getDecorView();
            // texts() collects every text on the screen; empty ones are skipped.
            for (String text : HomeHost.texts(screen, new ArrayList<>())) {
                if (!text.isEmpty()) {
                    System.out.println(text);
                }
            }
            // The NATIVE graphics mode is what lets draw() fill real pixels into this bitmap.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            // The path is relative to the working directory, so target/ must exist.
            try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            // The host is closed even when the run fails.
            host.close();
        }
    }
}
