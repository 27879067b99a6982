/*
 * Tests how SelectionManager groups the user's clips and picks among them, and how FrameSpecParser
 * turns stored archives plus their meta into FrameSpecs. Each clip is a row from
 * AnimationPlayerTest.artifact whose default file is filled with a one-frame archive, so no server
 * is needed. Picks more than ten seconds apart are made by idling the main Looper for 11 seconds
 * before each.
 */
package mobi.zenraria.ru.animation;

import static mobi.zenraria.ru.animation.AnimationPlayerTest.archive;
import static mobi.zenraria.ru.animation.AnimationPlayerTest.artifact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.serverapi.model.DownloadItem;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** SelectionManager's clock is Robolectric's, so that the test can let ten seconds pass. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mobi.zenraria.ru.animation")
public class SelectionRulesTest {

    /**
     * The frames.json has the given tags and the same start and end; with withFrame it also gets a
     * frame of x 5, y 6, w 20, h 40, otherwise the object closes right after the tags, as in
     * "tags":["part/head"]}.
     */
    private static DownloadItem clip(int type, String name, String meta, String tags, boolean withFrame) throws Exception {
        DownloadItem item = artifact(type, name, meta);
        archive(item.getDefaultFile(), "{\"start\":\"kate-empty-right\",\"end\":\"kate-empty-right\",\"tags\":" + tags
                + (withFrame ? ",\"frame\":{\"x\":5,\"y\":6,\"w\":20,\"h\":40}}" : "}"), 1);
        return item;
    }

    @Test
    public void touchAndGiftClipsAreGroupedAndAGroupRepeatsNoClipWithinTenSeconds() throws Exception {
        // The list is kept so the expected URI paths can be built from the rows' default files.
        ArrayList<DownloadItem> items = new ArrayList<>(List.of(
                clip(4, "kate_head1", "", "[\"part/head\"]", true),
                clip(4, "kate_head2", "", "[\"part/chest\",\"part/head\"]", true),
                clip(3, "kate_rose", "", "[\"gift/flower\"]", true),
                clip(4, "kate_idle", "", "[\"action/wait\"]", true)));
        SessionManager.getInstance().setUserId("kate");
        SelectionManager selection = SelectionManager.getInstance(true);

        // The first rule that matches wins; a gift goes to its own group; an untouched clip to none.
        assertNull(selection.nextInGroup("chest"));
        // The gift clip's group is keyed by the clip's name, not by a tag.
        assertTrue(selection.nextInGroup("kate_rose").isComplete());
        FrameSpec first = selection.nextInGroup("head");
        // With two clips and no time passing, three picks in a row alternate, so no clip comes
        // twice running.
        FrameSpec second = selection.nextInGroup("head");
        FrameSpec third = selection.nextInGroup("head");
        assertNotEquals(first.getUri(), second.getUri());
        assertNotEquals(second.getUri(), third.getUri());
        // Over ten seconds later the pick is random again, among all the clips of the group.
        Set<String> picked = new HashSet<>();
        // If each pick were an even choice between the two clips, the chance that 50 picks all
        // miss one of them is 2 × 0.5^50, so the set check does not fail by chance in practice.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            // A clip's URI path is its archive's path followed by "#".
            picked.add(selection.nextInGroup("head").getUri().getPath());
        }
        assertEquals(Set.of(items.get(0).getDefaultFile().getPath() + "#",
                items.get(1).getDefaultFile().getPath() + "#"), picked);
    }

    @Test
    public void aClipWhoseBackgroundIsNotStoredIsStillGrouped() throws Exception {
        // The base row exists, but the clip asks for background "night", which no row provides.
        artifact(0, "kate_base", "");
        clip(4, "kate_head1", "{\"bg\":\"night\"}", "[\"part/head\"]", true);
        SessionManager.getInstance().setUserId("kate");
        assertNotNull(SelectionManager.getInstance(true).nextInGroup("head"));
    }

    @Test
    public void anArchiveGivesItsSpecAndMetaThatIsNotJsonStopsTheParse() throws Exception {
        DownloadItem idle = clip(1, "kate_idle", "{\"bg\":\"base\",\"theme\":\"dark\"}", "[\"action/wait\"]", true);
        DownloadItem bare = clip(1, "kate_bare", "", "[]", false);
        DownloadItem absent = artifact(1, "kate_absent", "");

        // absent has a row but no archive file; the specs returned keep the input order of those
        // parsed.
        List<FrameSpec> specs = new FrameSpecParser().parseSpecs(new ArrayList<>(List.of(idle, absent, bare)));

        // The archive that is not there is skipped.
        assertEquals(2, specs.size());
        FrameSpec spec = specs.get(0);
        // The configuration/ tag for the user is not among the archive's tags, so the parser adds
        // it.
        assertTrue(spec.getTags().containsAll(List.of("action/wait", "configuration/kate")));
        // Bounds are x, y, x + w, y + h: 5, 6, 5 + 20 = 25, 6 + 40 = 46.
        assertEquals(new Rect(5, 6, 25, 46), spec.getBounds());
        // Background and theme come from the meta stored in the row's source URL, the category
        // from its name.
        assertEquals("base", spec.getBackground());
        assertEquals("dark", spec.getTheme());
        assertEquals("kate_idle", spec.getCategory());
        // An archive without a frame object still gives a spec, with empty bounds.
        assertTrue(specs.get(1).getBounds().isEmpty());
        try {
            // Meta "idle" is not JSON, and the JSONException leaves parseSpecs instead of the clip
            // being skipped.
            new FrameSpecParser().parseSpecs(new ArrayList<>(List.of(clip(1, "kate_wave", "idle", "[]", true))));
            fail();
        } catch (JSONException expected) {
        }
    }
}
