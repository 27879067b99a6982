/*
 * Walks four answers to the update dialog that StartupActivity shows when the GameServer's config
 * reports a newer version: "later" on an optional update, "later" on a critical one, install with
 * non-market installs off, and install with them on. The server's version fields are raised
 * between launches and never lowered, so every launch after the critical step sees a critical
 * update. Each launch zeroes the last config check date so the config is fetched again. The dialog
 * is found by its fragment tag and awaited, because it appears only after that fetch.
 */
package mobi.zenraria.ru.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mobi.zenraria.ru.ui.shop.HandlerResultReceiver;
import mobi.zenraria.ru.util.Prefs;

/** The update the stand-in server's config offers, at the launcher's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HandlerResultReceiver.class)
public class UpdateTest {
    private HomeHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    /** The launcher started again, with the config fetched anew. */
    private StartupActivity launch() {
        // With the check date at zero the launcher fetches the config again instead of relying on
        // the check made by the earlier launch.
        Prefs.setLastConfigCheckDate(0);
        Intent launch = host.core.app.getPackageManager().getLaunchIntentForPackage(host.core.app.getPackageName());
        return Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
    }

    /** The dialog of the fragment the activity shows under the tag. */
    private static AlertDialog dialog(FragmentActivity activity, String tag) throws InterruptedException {
        return HomeHost.await(() -> {
            // await keeps polling until the fragment under the tag exists and has created its
            // dialog; the dialog is cast to AlertDialog so its buttons can be pressed.
            DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return shown != null ? (AlertDialog) shown.getDialog() : null;
        });
    }

    private static AlertDialog update(StartupActivity startup) throws InterruptedException {
        return dialog(startup, "mobi.zenraria.ru.ui.fragments.FRAGMENT_TAG_UPDATE_DIALOG");
    }

    @Test
    public void optionalUpdateLaterGoesHomeCriticalExitsOrInstallsTheDownloadedFile() throws Exception {
        host = new HomeHost();
        host.startup();

        // versionCode 2 makes the config offer a newer version while minVersionCode is unchanged,
        // so the negative button continues to HomeActivity.
        host.server.versionCode = 2;
        StartupActivity optional = launch();
        update(optional).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent home = HomeHost.await(() -> shadowOf(optional).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        // With minVersionCode also 2 the same update is critical: the negative button finishes the
        // launcher and starts no activity.
        host.server.minVersionCode = 2;
        StartupActivity critical = launch();
        update(critical).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        HomeHost.await(() -> critical.isFinishing() ? critical : null);
        assertNull(shadowOf(critical).getNextStartedActivity());

        // Installs from outside the market refused: the error screen leads to the security settings.
        StartupActivity refused = launch();
        update(refused).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Robolectric does not launch started activities itself, so ErrorDialogActivity is built
        // from the intent the launcher started.
        FragmentActivity error = Robolectric.buildActivity(ErrorDialogActivity.class,
                HomeHost.await(() -> shadowOf(refused).getNextStartedActivity())).setup().get();
        dialog(error, "fragment_upgrade_failed_dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS,
                HomeHost.await(() -> shadowOf(error).getNextStartedActivity()).getAction());

        // Allowing non-market installs lets the next install go ahead: the launcher starts an
        // installer intent with the APK MIME type, whose data path points to the downloaded file,
        // and that file's text is compared after trimming.
        Settings.Secure.putInt(host.core.app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        StartupActivity install = launch();
        update(install).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent installer = HomeHost.await(() -> shadowOf(install).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("Новая версия.", new String(Files.readAllBytes(new File(installer.getData().getPath()).toPath()),
                StandardCharsets.UTF_8).trim());
    }
}
