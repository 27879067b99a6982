/*
 * Drives the account email flow: linking an email, confirming it with a code, and restoring an
 * account. onCreate shows a blocking progress dialog and starts an AccountCheckTask with any
 * "code" taken from the launch URI. The link, confirm and restore methods each send a
 * ContactCommands request through the shared commandReceiver and keep the returned id. Results
 * come back to logValue or logError, which match the id against those stored fields to pick a
 * branch and then dismiss the progress dialog. Success shows an AccountDialogFragment in the mode
 * held in pendingMode and writes the outcome to Prefs as the account state.
 */
package mobi.zenraria.ru.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.controller.ContactCommands;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.serverapi.model.Notice;
import mobi.zenraria.ru.ui.shop.DismissListener;
import mobi.zenraria.ru.ui.shop.ErrorDialog;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.DetachableCommandResultReceiver;
import mobi.zenraria.ru.util.LogSink;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.TraceLog;

/**
 * The type Account activity.
 */
public class AccountActivity extends BaseActivity implements LogSink {

    /**
     * The Command receiver.
     */
    protected DetachableCommandResultReceiver commandReceiver;
    /**
     * The Confirm request id.
     */
    String confirmRequestId;
    /**
     * The Progress dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Mode passed to AccountDialogFragment by showAccountDialog; it is set only in
     * showResultDialog, just before the dialog is built.
     */
    private int pendingMode;
    /**
     * Ids of the latest request of each kind; logValue and logError compare an incoming id against
     * these with TextUtils.equals, so an id that matches none of them only dismisses the progress
     * dialog.
     */
    private String emailRequestId;
    private String restoreRequestId;
    /**
     * The Email.
     */
    String email;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_one_fragment);
        TraceLog.trace(32, new Object[0]);

        Intent intent = getIntent();
        // Data URI of the launching intent; when present, its "code" query parameter goes to the
        // check task, otherwise the task receives null.
        Uri uri = intent.getData();
        String token = null;
        if (uri != null) {
            token = uri.getQueryParameter("code");
        }

        // Attached to this activity so that request results arrive through the LogSink callbacks
        // below; onDestroy detaches it.
        commandReceiver = new DetachableCommandResultReceiver(new Handler());
        commandReceiver.attachCallback(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progressLoading));
        // Not cancelable, so the user waits until a result handler or showResultDialog dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        new AccountCheckTask(this).execute(token);
    }

    private void showAccountDialog(String code) {
        // The profile's button text is treated as the current email; when it is empty the plain
        // title is used, otherwise the text is formatted into the email title.
        String email = ProfileTable.getProfile().getButtonText();
        String title = !TextUtils.isEmpty(email) ?
                String.format(AssistantApplication.getAppContext().getString(R.string.dialog_account_title_email), email) :
                AssistantApplication.getAppContext().getString(R.string.dialog_account_title);
        AccountDialogFragment fragment = AccountDialogFragment.newInstance(pendingMode, title, code);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Added with no container view, under the tag "dialog".
        ft.add(fragment, "dialog");
        ft.commit();
    }

    /**
     * Link email.
     *
     * @param email the email
     */
    final void linkEmail(String email) {
        progressDialog.show();
        this.email = email;
        this.emailRequestId = ContactCommands.requestTextOnly(email, commandReceiver);
    }

    /**
     * Confirm email code.
     *
     * @param code the code
     */
    final void confirmEmailCode(String code) {
        progressDialog.show();
        // The code is stored in the email field, which the confirm branch of logValue reads on
        // success.
        this.email = code;
        this.confirmRequestId = ContactCommands.requestContactText(code, commandReceiver);
    }

    /**
     * Restore account.
     *
     * @param email the email
     */
    final void restoreAccount(String email) {
        progressDialog.show();
        // Unlike linkEmail, this leaves the email field unchanged.
        this.restoreRequestId = ContactCommands.requestSingleText(email, commandReceiver);
    }

    private void showResult(int state) {
        // Shows the result dialog with no code and saves the state; logValue passes 1 after a
        // successful link or confirm.
        showResultDialog(state, null);
        Prefs.setAccountState(state);
    }

    @SuppressWarnings("unused")
    @Override
    public void logText(String message) {
        // current implementation does not save log messages
    }

    @Override
    public void logError(String requestId, AppException ex) {
        // Only errors for one of the three tracked requests get a dialog; any other id falls
        // through to the progress dismissal at the end.
        if (TextUtils.equals(requestId, emailRequestId) || TextUtils.equals(requestId, confirmRequestId) || TextUtils.equals(requestId, restoreRequestId)) {
            String message;
            DismissListener dismissListener = null;
            // Names are checked in this order, and the type-1 network test comes before BANNED, so
            // a type-1 error named BANNED shows the network message instead of the banned dialog.
            if ("NOT_AVAILABLE".equals(ex.getErrorName())) {
                message = AssistantApplication.getAppContext().getString(R.string.error_account_email_already_exists);
                // Only NOT_AVAILABLE uses AccountActivityCallback on dismiss; every other message
                // gets the AccountResultListener set below.
                dismissListener = new AccountActivityCallback(this);
            } else if ("ALREADY_SET".equals(ex.getErrorName())) {
                message = AssistantApplication.getAppContext().getString(R.string.error_account_email_already_set);
            } else if ("VALIDATION".equals(ex.getErrorName())) {
                message = AssistantApplication.getAppContext().getString(R.string.error_account_email_validation);
            } else if ("NOT_FOUND".equals(ex.getErrorName())) {
                // The same NOT_FOUND name means an unknown code for a restore request and an
                // unknown email for a link or confirm request.
                int resId = TextUtils.equals(requestId, restoreRequestId) ? R.string.error_account_code_not_found : R.string.error_account_email_not_found;
                message = AssistantApplication.getAppContext().getString(resId);
            } else if (1 == ex.getType()) {
                message = AssistantApplication.getAppContext().getString(R.string.bubble_error_network);
            } else if ("BANNED".equals(ex.getErrorName())) {
                // Dismissed here because the return skips the dismissal at the end of the method.
                progressDialog.dismiss();
                showBannedDialog();
                return;
            } else {
                message = AssistantApplication.getAppContext().getString(R.string.error_account_common);
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (message != null && fragmentManager != null) {
                if (dismissListener == null) {
                    dismissListener = new AccountResultListener(this);
                }
                // The millisecond suffix gives each error dialog a distinct tag.
                ErrorDialog.newInstance(AssistantApplication.getAppContext().getString(R.string.error_title_common), message, dismissListener)
                        .show(fragmentManager, "mobi.zenraria.ru.ui.fragments.ERROR_DIALOG_TAG" + System.currentTimeMillis());
            } else {
                finish();
            }
        }
        progressDialog.dismiss();
    }

    @Override
    public void logErrorText(String requestId, AppException ex) {
        // Any error text, whatever its request id, ends in the generic error dialog.
        progressDialog.dismiss();
        showErrorDialog();
    }

    @Override
    public void logValue(String requestId, Object value) {
        Notice notice = (Notice) value;
        if (TextUtils.equals(requestId, emailRequestId)) {
            // Link and confirm both succeed only when the notice text is exactly "sent"; a null
            // notice or any other text shows nothing and only dismisses the progress dialog.
            if (notice != null && "sent".equals(notice.getText())) {
                ProfileTable.updateEmailNotConfirmed(email);
                showResult(1);
            }
        } else if (TextUtils.equals(requestId, confirmRequestId)) {
            if (notice != null && "sent".equals(notice.getText())) {
                ProfileTable.updateEmailNotConfirmed(email);
                showResult(1);
            }
        } else if (TextUtils.equals(requestId, restoreRequestId)) {
            // A null reply to a restore closes the activity.
            if (notice == null) {
                finish();
            } else if (TextUtils.equals(notice.getText(), "merge")) {
                Toast.makeText(this, R.string.preference_account_message_restored, Toast.LENGTH_SHORT).show();
                SessionManager.getInstance().logout();
                AssistantApplication.launchStartActivity();
                Prefs.setAccountState(0);
                AssistantApplication.showPlayServicesNotification(true);
            } else if (TextUtils.equals(notice.getText(), "update")) {
                Toast.makeText(this, R.string.preference_account_message_set, Toast.LENGTH_SHORT).show();
                // "update" issues a read request with no receiver, resets the account state and
                // closes the activity.
                ContactCommands.requestEmptyRead(null);
                Prefs.setAccountState(0);
                finish();
            } else {
                // Any other text is shown to the user as it is, and then the activity closes.
                Toast.makeText(this, notice.getText(), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        progressDialog.dismiss();
    }

    void showResultDialog(final int mode, String code) {
        // The mode is stored first because showAccountDialog reads pendingMode, not a parameter.
        pendingMode = mode;
        progressDialog.dismiss();
        showAccountDialog(code);
    }

    @Override
    public void onDestroy() {
        if (commandReceiver != null) {
            // The null check covers a destroy that comes before onCreate has built the receiver.
            commandReceiver.detach();
        }
        super.onDestroy();
    }
}
