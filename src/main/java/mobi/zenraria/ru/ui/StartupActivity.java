/*
 * Splash screen that decides how the app starts. onCreate sends a bare request through
 * ContactCommands and keeps its key; logValue and logError act only on answers carrying that key.
 * The update status from AppConfig can first divert to an update dialog, which leads to a market
 * page, a direct APK download, or exit. Otherwise handleConfig branches on the item count of the
 * returned ItemSet: it loads startup data, asks to confirm a download, or shows the startup
 * fragment. The paused and loadPending flags defer loading while the activity is paused, and
 * onResume replays the deferred load.
 */
package mobi.zenraria.ru.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.TreeSet;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.controller.ContactCommands;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.serverapi.model.DownloadItem;
import mobi.zenraria.ru.serverapi.model.ItemSet;
import mobi.zenraria.ru.ui.shop.ApkDownloadCallback;
import mobi.zenraria.ru.ui.shop.DownloadConfirmCallback;
import mobi.zenraria.ru.ui.shop.DownloadConfirmDialogFragment;
import mobi.zenraria.ru.ui.shop.DownloadProgressDialogFragment;
import mobi.zenraria.ru.ui.shop.DismissListener;
import mobi.zenraria.ru.ui.shop.ErrorDialog;
import mobi.zenraria.ru.ui.shop.StartupCallback;
import mobi.zenraria.ru.ui.shop.StartupFragment;
import mobi.zenraria.ru.ui.shop.UpdateCallbacks;
import mobi.zenraria.ru.ui.shop.UpdateDialog;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.AppUtils2;
import mobi.zenraria.ru.util.ResultReceiverActivity;
import mobi.zenraria.ru.util.TraceLog;

public class StartupActivity extends ResultReceiverActivity
        implements ApkDownloadCallback,
                   StartupCallback, UpdateCallbacks
{
    //////////////////////////////////////////////////////////////////////////////////////////////
    //VIEWS
    View progressView;
    private ImageView logoView;

    //////////////////////////////////////////////////////////////////////////////////////////////
    //Fields
    private String requestKey;
    long startTimeMillis;
    private Intent launchIntent;
    /**
     * Passed to the download confirmation dialog built in handleConfig.
     */
    private DownloadConfirmCallback warningListener = new StartupConsentListener(this);
    /**
     * Passed to the error dialog built by showMessageDialog.
     */
    private DismissListener upgradeListener = new StartupExitListener(this);
    /**
     * Kept so that onUpdateCancelled can continue startup after the update dialog is declined. It
     * stays null until logValue receives the startup answer.
     */
    private ItemSet configResponse;
    private String clientId;
    private String token;
    private boolean paused;
    /**
     * Set when a load is requested while paused; cleared in onResume before the deferred load
     * runs, so the load starts only once.
     */
    private boolean loadPending;

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (loadPending) {
            loadPending = false;
            loadStartupData();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing launchIntent makes routeLaunchIntent forward the newest intent rather than the
        // one that created the activity.
        launchIntent = intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTimeMillis = System.currentTimeMillis();
        launchIntent = getIntent();
        // Window features must be requested before setContentView, so this call stays above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(AssistantApplication.isTablet()
                                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_startup);
        //set background
        findViewById(R.id.root).setBackgroundResource(AssistantApplication.isTablet()
                                                      ? R.drawable.splash_bg_tablet
                                                      : R.drawable.splash_bg);
        progressView = findViewById(R.id.progress);
        // The request goes out on every creation, and its result arrives through resultReceiver.
        requestKey = ContactCommands.requestBare(resultReceiver);
        logoView =(ImageView)findViewById(R.id.image);
    }

    @Override
    public void logError(String requestId, AppException e) {
        TraceLog.error(32, requestId, e);
        if (TextUtils.equals(requestId, requestKey)) {
            // For error type 8, update status 1 shows an optional update dialog and status 2 a
            // critical one; any other status falls back to the base handling.
            if (e.getErrorType() == 8) {
                if (AppConfig.getInstance().checkUpdateStatus() == 1) {
                    //show dialog
                    showUpdateDialog(false);
                } else if (AppConfig.getInstance().checkUpdateStatus() == 2) {
                    showUpdateDialog(true);
                } else {
                    super.logError(requestId, e);
                }
            } else {
                // A BANNED error name gets its own dialog. Any other error shows a title and
                // message pair derived by AppUtils2.errorMessage.
                if ("BANNED".equals(e.getErrorName())) {
                    showBannedDialog();
                } else {
                    Pair<String, String> msgPair = AppUtils2.errorMessage(e);
                    showMessageDialog(msgPair.first, msgPair.second);
                }
            }
        }
    }

    @Override
    public void logErrorText(String requestId, AppException e) {
        // Unlike logError, this shows the error dialog for any request id, not only requestKey.
        TraceLog.error(32, requestId, e);
        showErrorDialog();
    }

    @Override
    public void logValue(String requestId, Object returnValue) {
        TraceLog.debug(32, requestId);
        if (TextUtils.equals(requestId, requestKey)) {
            // The response is stored before the update check, so a declined optional update can
            // still continue from it.
            configResponse = (ItemSet) returnValue;
            if (AppConfig.getInstance().checkUpdateStatus()
                == 1) {
                showUpdateDialog(false);
            } else if (AppConfig.getInstance().checkUpdateStatus()
                       == 2) {
                showUpdateDialog(true);
            } else {
                handleConfig(configResponse);
            }
        }
    }

    /**
     * Sets clientId and token before branching, because showStartupFragment reads both. A null
     * response does nothing.
     */
    private void handleConfig(ItemSet response) {
        if (response != null) {
            clientId = SessionManager.getInstance().getUserId();
            token = response.getName();
            switch (response.getCount()) {
                case 0:
                    // Count 0 loads startup data now, or marks it pending until onResume if the
                    // activity is paused.
                    if (!paused) {
                        loadStartupData();
                    } else {
                        loadPending = true;
                    }
                    break;
                case 1:
                    hideProgress();
                    TreeSet<DownloadItem> items = response.getItems();
                    // forceUpdate starts true only when there are items, and is ANDed with each
                    // item's preferred file existing. It therefore ends true only if every file is
                    // already present. For example, two items with one file missing give false.
                    boolean forceUpdate = !items.isEmpty();
                    int bytes = 0;
                    for (DownloadItem item : items) {
                        forceUpdate = item.getPreferredFile().exists() && forceUpdate;
                        // Sizes add up as an int; for example, totals of 1000 and 2500 bytes give
                        // 3500, which formatSize turns into readable text for the message.
                        bytes += item.getDownloadState().totalBytes;
                    }
                    String fileSize = AppUtils2.formatSize(bytes);
                    String message = String.format(getString(R.string.dialog_warning_message), fileSize);
                    DownloadConfirmDialogFragment dialogFragment = DownloadConfirmDialogFragment.
                            newInstance(warningListener, message, forceUpdate);
                    // Non-cancelable, so the user must answer through warningListener.
                    dialogFragment.setCancelable(false);
                    dialogFragment.show(getSupportFragmentManager(),
                                             String.valueOf(System.currentTimeMillis()));
                    break;
                case 2:
                    hideProgress();
                    // Count 2 goes straight to the startup fragment; any other count shows
                    // nothing.
                    showStartupFragment(true, false);
            }
        }
    }

    private void showMessageDialog(String title, String message) {
        ErrorDialog errorDialog = ErrorDialog.newInstance(title, message, upgradeListener, false);
        errorDialog.show(getSupportFragmentManager(),
                                String.valueOf(System.currentTimeMillis()));
    }


    /**
     * Every call starts a fresh SplashTask, so callers gate it on paused to avoid starting one in
     * the background.
     */
    private void loadStartupData() {
        TraceLog.debug(32);
        SplashTask splashTask = new SplashTask(this);
        splashTask.execute();
    }

    @Override
    public void onDownloadFinished() {
        // Uses the same pause-aware path as count 0 in handleConfig.
        if (!paused) {
            loadStartupData();
        } else {
            loadPending = true;
        }
    }

    /**
     * Forwards the data and action of an input or error launch to the home screen. A notification
     * click instead builds an intent from its fragment tag and alias extras. Any other action
     * opens the plain home intent.
     */
    final void routeLaunchIntent() {
        Intent intent = IntentFactory.createHomeIntent();
        if ("mobi.dorvaza.intent.action.PROCESS_INPUT".equals(launchIntent.getAction())
            || "mobi.zenraria.ru.ui.ACTION_PROCESS_ERROR".equals(launchIntent.getAction())) {
            intent.setData(launchIntent.getData());
            intent.setAction(launchIntent.getAction());
        } else if ("mobi.zenraria.ru.notification.ACTION_CLICK_NOTIFICATION".equals(launchIntent.getAction())) {
            intent = IntentFactory.createFragmentOrHomeIntent(launchIntent.getStringExtra("mobi.zenraria.ru.ui.EXTRA_FRAGMENT_TAG"),
                                                              launchIntent.getStringExtra("EXTRA_ALIAS"));
        }
        // The splash finishes before the next screen starts, and overridePendingTransition(0, 0)
        // removes the switch animation.
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    //UPGRADE FEATURE
    private void showUpdateDialog(boolean isCritical) {
        // The progress indicator is hidden so it does not show behind the update dialog.
        hideProgress();
        TraceLog.debug(32, "isCritical=", isCritical);
        UpdateDialog.newInstance(this, isCritical).show(getSupportFragmentManager(), "mobi.zenraria.ru.ui.fragments.FRAGMENT_TAG_UPDATE_DIALOG");
    }

    private void hideProgress() {
        // Posting through the view runs the change on the UI thread after pending work on that
        // view.
        progressView.post(new HideViewRunnable(this));
    }

    private void showProgress() {
        progressView.post(new ShowViewRunnable(this));
    }

    /**
     * Callback from update dialog
     * Opens the market page or downloads the upgrade
     */
    @Override
    public void onUpdateAccepted(boolean isCritical) {
        TraceLog.debug(32,
                              "isCritical=",
                              isCritical);
        // A market URL takes priority; the direct APK download is used only when it is empty.
        String marketUrl = AppConfig.getInstance().getMarketVersionUrl();
        TraceLog.debug(32, "marketUrl=", marketUrl);
        if (!TextUtils.isEmpty(marketUrl)) {
            TraceLog.trace(32);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUrl));
            startActivity(intent);
            finish();
        } else {
            //Downloads an upgrade from the given URL
            String fileUrl = AppConfig.getInstance().getVersionUrl();
            TraceLog.debug(32, "fileUrl=", fileUrl);
            if (!TextUtils.isEmpty(fileUrl)) {
                // The system setting defaults to 0 when absent, which counts as installs not
                // allowed.
                int allowNonMarket = Settings.Secure.getInt(AssistantApplication.getAppContext()
                        .getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
                TraceLog.debug(32, "allowNonMarket", allowNonMarket);
                if (allowNonMarket != 0) {
                    //download application from web
                    DownloadProgressDialogFragment df = DownloadProgressDialogFragment
                            .newInstance(this, fileUrl);
                    df.show(getSupportFragmentManager(),
                                             "mobi.zenraria.ru.ui.fragments.FRAGMENT_TAG_APK_UPGRADE_DIALOG");
                } else {
                    //alert user to allow installation
                    AppException e = new AppException();
                    e.setErrorType(0);
                    e.setErrorCode(16772833);
                    // Instead of downloading, an error screen built from this code is opened and
                    // the splash closes.
                    startActivity(IntentFactory.createErrorIntent(e));
                    finish();
                }
                // Return here so the missing-URL handling below runs only when both URLs are
                // empty.
                return;
            }
            TraceLog.error(32, "Can't find upgrade url");
            Toast.makeText(this, R.string.error_title_request_error, Toast.LENGTH_SHORT).show();
            // With no URL at all, startup continues as a declined optional update, which still
            // exits if no config was loaded.
            onUpdateCancelled(false);
        }
    }


    @Override
    public void onDownloadError(AppException e) {
        TraceLog.trace(32);
        Intent intent = null;
        // Error type 3 with code 110001 gets a dedicated not-enough-space dialog; any other error
        // uses the generic error screen.
        if (e.getErrorType() == 3
            && e.getErrorCode() == 110001) {
            intent = IntentFactory.createErrorDialogIntent(getString(R.string.title_upgrade_failed), getString(R.string.update_failed_not_enough_space));
        } else {
            intent = IntentFactory.createErrorIntent(e);
        }
        if (intent != null) {
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onDownloadSuccess(File fileToInstall) {
        TraceLog.trace(32);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type hands the file to the package installer.
        intent.setDataAndType(Uri.fromFile(fileToInstall), "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }

    @Override
    public void onDownloadCancelled() {
        TraceLog.trace(32);
        exitApp();
    }

    /**
     * Callback from update dialog
     * Exits when the update is critical or no config was loaded, otherwise continues startup
     */
    @Override
    public void onUpdateCancelled(boolean isCritical) {
        TraceLog.debug(32,
                              "isCritical=",
                              isCritical);
        // Exit when a critical update was declined or the startup answer never arrived. Otherwise
        // the progress view is restored and the saved config is replayed through handleConfig.
        if (isCritical || configResponse == null) {
            exitApp();
        } else {
            showProgress();
            handleConfig(configResponse);
        }
    }

    private void exitApp() {
        TraceLog.debug(32);
        // Finishing first closes this screen before AssistantApplication.killApp runs.
        finish();
        AssistantApplication.killApp();
    }

    /**
     * Relies on token and clientId already set by handleConfig. It replaces any fragment already
     * in the container and hides the logo.
     */
    void showStartupFragment(boolean hasUserAssistant,
                                     boolean needUserAssistant) {
        StartupFragment fragment = StartupFragment.newInstance(this, token,
                                                               clientId, hasUserAssistant,
                                                               needUserAssistant);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_startup, fragment,
                                   "mobi.zenraria.ru.ui.fragments.FRAGMENT_TAG_STARTUP");
        transaction.commit();
        logoView.setVisibility(View.GONE);
    }

}
