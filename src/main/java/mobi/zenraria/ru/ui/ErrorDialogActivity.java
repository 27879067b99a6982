/*
 * Shows error dialogs over an empty frame and closes once the user leaves them. Each launch and
 * each new intent goes through showErrorFromIntent, which picks a connection toast, the banned
 * dialog or an ErrorDialog from the extras. The activity is the dialogs' dismiss and action
 * listener, so dismissal and both actions end in finish, the secondary action after opening
 * settings.
 */
package mobi.zenraria.ru.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.Toast;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.ui.shop.DismissListener;
import mobi.zenraria.ru.ui.shop.ErrorDialog;
import mobi.zenraria.ru.ui.shop.ItemActionListener;
import mobi.zenraria.ru.ui.shop.UpgradeFailedDialog;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.AppUtils2;
import mobi.zenraria.ru.util.TraceLog;

/**
 * The type Error dialog activity.
 */
public class ErrorDialogActivity extends FragmentActivity implements DismissListener, ItemActionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceLog.trace(32, new Object[0]);
        super.onCreate(savedInstanceState);
        // Phones are held in portrait; tablets keep any orientation.
        if (!AssistantApplication.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // An empty wrap-content frame, so the dialogs are the only visible content.
        setContentView(new FrameLayout(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        showErrorFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        TraceLog.debug(32, "intent = ", intent);
        // Each new intent shows another dialog on top of any that is already showing.
        showErrorFromIntent(intent);
    }

    private void showErrorFromIntent(Intent intent) {
        if (!isFinishing()) {
            // When there are no extras the case is only logged; no dialog appears and the activity
            // stays open.
            Bundle args = (intent != null) ? intent.getExtras() : null;
            if (args != null) {
                // first, try to extract plain error title and message
                final String title = args.getString("extra.error_title");
                final String description = args.getString("extra.error_message");
                // now try to extract exception info and decide what dialog should be used
                final AppException ex = (AppException) args.getSerializable("extra.error");
                if (ex != null) {
                    // Type 1 is a connection error, shown as a toast that also closes the
                    // activity; type 0 with this exact code gets the banned dialog; anything else
                    // is turned into a title and message by AppUtils2.errorMessage.
                    if (ex.getType() == 1) {
                        showConnectionError();
                    } else if (ex.getType() == 0 && ex.getCode() == 16772833) {
                        showBannedDialog();
                    } else {
                        Pair<String, String> messages = AppUtils2.errorMessage(ex);
                        showErrorDialog(messages.first, messages.second);
                    }
                } else {
                    showErrorDialog(title, description);
                }
            } else {
                TraceLog.error(32, "bad args: ", args);
            }
        }
    }

    private void showErrorDialog(String title, String description) {
        TraceLog.trace(32, new Object[0]);
        if (!isFinishing()) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager != null) {
                    // The time suffix gives each dialog a distinct tag; with this activity as the
                    // dismiss listener, closing the dialog finishes the activity.
                    ErrorDialog.newInstance(title, description, this).show(fragmentManager, "fragment_error_dialog" + System.currentTimeMillis());
                }
            } catch (Throwable ignored) {
                // A failure while showing is logged instead of thrown, and the activity is left
                // open.
                TraceLog.logException(32, ignored, new Object[]{"failed to deliver error"});
            }
        }
    }

    private void showConnectionError() {
        TraceLog.trace(32, new Object[0]);
        if (!isFinishing()) {
            try {
                Toast.makeText(this, R.string.error_title_connection_error, Toast.LENGTH_SHORT).show();
                finish();
            } catch (Throwable ignored) {
                TraceLog.logException(32, ignored, new Object[]{"failed to deliver error"});
            }
        }
    }

    /**
     * Show banned dialog.
     */
    public void showBannedDialog() {
        TraceLog.trace(32, new Object[0]);
        if (!isFinishing()) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager != null) {
                    // Uses a fixed tag, unlike the time-stamped tags of the error dialogs.
                    UpgradeFailedDialog.newInstance(this).show(fragmentManager, "fragment_upgrade_failed_dialog");
                }
            } catch (Throwable ignored) {
                TraceLog.logException(32, ignored, new Object[]{"failed to deliver error"});
            }
        }
    }


    @Override
    public void onDialogDismissed(boolean isAnimationComplete) {
        TraceLog.trace(32, new Object[0]);
        finish();
    }

    @Override
    public void onPrimaryAction() {
        TraceLog.trace(32, new Object[0]);
        finish();
    }

    @Override
    public void onSecondaryAction() {
        TraceLog.trace(32, new Object[0]);
        Intent appSettings = IntentFactory.createSettingsIntent();
        try {
            // Opens the app's settings screen and falls back to system settings when no activity
            // can handle the first intent.
            startActivity(appSettings);
        } catch (ActivityNotFoundException e) {
            TraceLog.warning(32, e);
            startActivity(IntentFactory.createSystemSettingsIntent());
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        TraceLog.trace(32, new Object[0]);
        try {
            // An IllegalArgumentException from the default back handling is logged, and the
            // activity is finished directly.
            super.onBackPressed();
        } catch (IllegalArgumentException e) {
            TraceLog.logException(32, e, new Object[0]);
            finish();
        }
    }
}
