/*
 * Drives the account screens through HomeHost, whose server keeps a mailbox of the codes it sends.
 * The first test sets an e-mail on one install by typing it and then its mailed code, changes the
 * static installId to act as a second device, asks the new account to restore the first by e-mail,
 * opens the mailed link and checks that the restart logs in to the restored account. The second
 * test feeds logError server error names for the two request ids and reads which message the
 * ErrorDialog shows. last holds the dialog already handled, so next waits for a newer one.
 */
package mobi.zenraria.ru.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.serverapi.model.Promotion;
import mobi.zenraria.ru.ui.shop.ErrorDialog;
import mobi.zenraria.ru.ui.shop.HandlerResultReceiver;
import mobi.zenraria.ru.util.AppException;

/** The account job from the drawer: an e-mail set by its mailed code, and another device restoring the account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HandlerResultReceiver.class)
public class AccountActivityTest {
    private HomeHost host;
    private AccountDialogFragment last;

    @After
    public void tearDown() {
        // installId is static, so it is reset here or the second-device value would carry into
        // later tests in the same JVM.
        ReflectionHelpers.setStaticField(AssistantApplication.class, "installId", null);
        if (host != null) {
            host.close();
        }
    }

    /** Waits for the account screen's next dialog. */
    private Dialog next(AccountActivity account) throws InterruptedException {
        last = HomeHost.await(() -> {
            AccountDialogFragment shown = (AccountDialogFragment) account.getSupportFragmentManager().findFragmentByTag("dialog");
            // Compared by identity with last, so the dialog just answered is skipped until a new
            // fragment with its dialog built replaces it.
            return shown != null && shown != last && shown.getDialog() != null ? shown : null;
        });
        return last.getDialog();
    }

    /** Types the text into the account dialog and taps its button. */
    private static void enter(Dialog dialog, String text, int button) {
        // A null text leaves the field as it is and only taps the button.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.edit_email)).setText(text);
        }
        dialog.findViewById(button).performClick();
    }

    private Intent startFromLauncher() throws InterruptedException {
        // The launcher intent goes to StartupActivity; await returns the activity that startup
        // starts next.
        Intent launch = host.core.app.getPackageManager().getLaunchIntentForPackage(host.core.app.getPackageName());
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        return HomeHost.await(() -> shadowOf(startup).getNextStartedActivity());
    }

    @Test
    public void anEmailIsSetByItsCodeThenAnotherDeviceRestoresTheAccountByIt() throws Exception {
        host = new HomeHost();
        HomeActivity home = host.start();
        // The account item in settings starts AccountActivity; that started intent builds the
        // screen below.
        home.settingsFragment.getView().findViewById(R.id.itm_shortcut_preference_settings).performClick();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // btn_left first with the e-mail, then with the code the server mailed to that address.
        enter(next(account), "kate@example.ru", R.id.btn_left);
        enter(next(account), host.server.mailbox.get("kate@example.ru"), R.id.btn_left);
        HomeHost.await(() -> account.isFinishing() ? account : null);
        assertEquals(account.getString(R.string.preference_account_message_set), ShadowToast.getTextOfLatestToast());

        // A second device: a new account, which asks to restore the first by its e-mail.
        ReflectionHelpers.setStaticField(AssistantApplication.class, "installId", "second-device");
        SessionManager.getInstance().logout();
        startFromLauncher();
        AccountActivity second = Robolectric.buildActivity(AccountActivity.class, IntentFactory.createAccountIntent()).setup().get();
        // btn_right asks to restore the account by this e-mail; next(second) waits for the dialog
        // that follows.
        enter(next(second), "kate@example.ru", R.id.btn_right);
        next(second);

        // The mailed link opens the account screen with its code.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zenraria://account?code=" + host.server.mailbox.get("kate@example.ru")));
        assertEquals(AccountActivity.class.getName(),
                host.core.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        AccountActivity linked = Robolectric.buildActivity(AccountActivity.class, link).setup().get();
        // The linked dialog is confirmed without typing; the app restarts at StartupActivity,
        // shows the restored message and is logged out.
        enter(next(linked), null, R.id.btn_left);
        Intent restart = HomeHost.await(() -> shadowOf(host.core.app).getNextStartedActivity());
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(linked.getString(R.string.preference_account_message_restored), ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.getInstance().isLoggedIn());

        // The restart logs this device into the restored account.
        startFromLauncher();
        // After the restart this device's profile shows the restored account's e-mail through
        // getButtonText.
        assertEquals("kate@example.ru", ProfileTable.getProfile().getButtonText());
    }

    /** The message of the error dialog the account screen shows for the server's error name. */
    private static int shown(AccountActivity account, String requestId, String errorName) {
        // The idle commits the error dialog; the last ErrorDialog among the fragments is taken,
        // its message read, and the message mapped back to one of five string ids, or 0 if none
        // matches.
        account.logError(requestId, new AppException().setType(errorName));
        ShadowLooper.idleMainLooper();
        ErrorDialog dialog = null;
        for (Fragment each : account.getSupportFragmentManager().getFragments()) {
            if (each instanceof ErrorDialog) {
                dialog = (ErrorDialog) each;
            }
        }
        String message = dialog.getArguments().getString("arg.error_message");
        // The dialog is removed at once so the next call finds only its own.
        account.getSupportFragmentManager().beginTransaction().remove(dialog).commit();
        account.getSupportFragmentManager().executePendingTransactions();
        for (int id : new int[] {R.string.error_account_email_already_exists, R.string.error_account_email_validation,
                R.string.error_account_email_not_found, R.string.error_account_code_not_found, R.string.error_account_common}) {
            if (account.getString(id).equals(message)) {
                return id;
            }
        }
        return 0;
    }

    @Test
    public void serverErrorNamesPickTheirMessagesAndANullRestoreReplyCloses() {
        ProfileTable.insertProfile(new Promotion());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // logError tells the two requests apart by these ids, set by reflection.
        ReflectionHelpers.setField(account, "emailRequestId", "set");
        ReflectionHelpers.setField(account, "restoreRequestId", "restore");
        assertEquals(R.string.error_account_email_already_exists, shown(account, "set", "NOT_AVAILABLE"));
        assertEquals(R.string.error_account_email_validation, shown(account, "set", "VALIDATION"));
        assertEquals(R.string.error_account_email_not_found, shown(account, "set", "NOT_FOUND"));
        // NOT_FOUND gives a different message for the restore request than for the e-mail request.
        assertEquals(R.string.error_account_code_not_found, shown(account, "restore", "NOT_FOUND"));
        // An unlisted name gives the common message.
        assertEquals(R.string.error_account_common, shown(account, "set", "UNKNOWN"));

        // A null value for the restore request closes the screen.
        account.logValue("restore", null);
        assertTrue(account.isFinishing());
    }
}
