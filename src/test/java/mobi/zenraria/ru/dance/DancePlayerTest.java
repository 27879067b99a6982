/*
 * Tests DancePlayer and DanceData under Robolectric with fake media files and a fake surface. The
 * player helper writes the waltz video and audio files, makes every shadow media player report a
 * 5000 ms duration, fires surfaceCreated on the view's callbacks, and idles the main looper so
 * onReady has arrived before it returns. The playback tests then step the main looper and the
 * player's own playback thread by hand, or call the tick runnable directly, to observe segment
 * timing and volume changes.
 */
package mobi.zenraria.ru.dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.SurfaceHolder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.ui.views.DanceVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class DancePlayerTest {

    /**
     * Flags set by the playback listener; each test gets a fresh instance, so both start false.
     */
    private final AtomicBoolean ready = new AtomicBoolean(), finished = new AtomicBoolean();

    /** The dance "waltz" as the downloader stores it, in a player on a created surface. */
    private DancePlayer player() throws Exception {
        // The video after its 20-byte header.
        File dir = AssistantApplication.getExternalDir("waltz");
        // File names join the alias and the version strings passed to DanceData, as alias_video_1
        // here and tango_video_2 in the data test.
        Files.write(new File(dir, "waltz_video_1").toPath(), new byte[120]);
        Files.write(new File(dir, "waltz_audio_1").toPath(), new byte[100]);
        // MediaInfo(5000, 0) makes every source report a 5000 ms duration and a 0 ms preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Part 0: frames 0..25 and 50..75, i.e. 0..1 s and 2..3 s.
        DanceData data = new DanceData("waltz", "{\"parts\":[[[0,25],[50,75]],[[75,100]]]}", "1", "1");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DanceVideoView video = new DanceVideoView(activity);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(video)).getFakeSurfaceHolder();
        // Calls surfaceCreated on each registered callback so the view acts as if its surface
        // already exists when the player is made.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        DancePlayer player = new DancePlayer(video, data, new PlaybackListener() {
            @Override
            public void onReady() {
                ready.set(true);
            }

            @Override
            public void onFinished() {
                finished.set(true);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void aPartPlaysItsSegmentsAndFinishesAfterTheLast() throws Exception {
        DancePlayer player = player();
        assertTrue(ready.get());

        player.startDance(0);
        long start = SystemClock.uptimeMillis();
        // Advances the main looper 40 ms at a time, one frame, and drains the playback thread
        // after each step, until the part finishes or 5 s of uptime have passed; idleFor is what
        // advances that uptime.
        while (!finished.get() && SystemClock.uptimeMillis() - start < 5000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            shadowOf(player.playbackThread.getLooper()).idle();
        }
        assertTrue(finished.get());
        // Two one-second segments, the gap between them skipped.
        assertEquals(2.0, (SystemClock.uptimeMillis() - start) / 1000.0, 0.2);
        player.stop();
    }

    @Test
    public void partsAreFramesOf40MsAndThereAreNoMoreThanTheMetaGives() {
        DanceData data = new DanceData("tango", "{\"parts\":[[[0,50],[60,70]]]}", "2", "3");
        // At 40 ms per frame, frames 0..50 give 0..2000 ms and frames 60..70 give 2400..2800 ms.
        assertEquals(List.of(Pair.create(0, 2000), Pair.create(2400, 2800)), data.getPart(0));
        assertTrue(data.videoUri().getPath().endsWith("/tango/tango_video_2"));
        assertTrue(data.audioUri().getPath().endsWith("/tango/tango_audio_3"));
        try {
            // The meta holds a single part, so index 1 is rejected with IllegalArgumentException.
            data.getPart(1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void duckingLowersTheMusicAndUnduckingFadesItBackIn() throws Exception {
        DancePlayer player = player();
        player.startDance(0);
        ShadowMediaPlayer audio = shadowOf(player.audioPlayer);

        player.duck();
        // Runs one tick by hand rather than waiting for its schedule, so the volume that duck
        // asked for is applied at once.
        player.tickRunnable.run();
        assertEquals(0.3f, audio.getLeftVolume(), 1e-6);

        player.unduck();
        player.tickRunnable.run();
        // One fade-in tick lifts 0.3 to about 0.3133, a step of about 0.0133, so the remaining 0.7
        // takes about 53 ticks and the 60 below are enough to reach 1.0 and clear the flag.
        assertEquals(0.3133f, audio.getLeftVolume(), 1e-3);
        for (int i = 0; i < 60; i++) {
            player.tickRunnable.run();
        }
        assertFalse(player.fadingIn);
        assertEquals(1.0f, audio.getLeftVolume(), 0.02);
        player.stop();
    }
}
