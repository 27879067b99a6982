/*
 * Runs the main screen: a character, a conversation of response bubbles, main buttons, a HUD and a
 * settings drawer, with shop, gifts, wallet, dance and extra-button fragments stacked above them.
 * onCreate binds the core dispatcher connection, creates the handlers and broadcast receivers and
 * commits the base fragments, and onDestroy undoes each of these. Speech is bound from onResume to
 * onPause, and the download service is connected from onStart to onStop. Screen state changes are
 * posted as messages to stateHandler: DISABLED while an overlay or blocking animation is up, and
 * IDLE or DIALOG otherwise. Text to show goes through textHandler. The fragments call back through
 * the listener interfaces, and most callbacks end in performFragmentAction, hideFragmentStack,
 * speak or a request to the core binder.
 */
package mobi.zenraria.ru.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import mobi.dorvaza.base.AssistUris;
import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.ResId;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Session;
import mobi.dorvaza.client.content.BubbleActionListener;
import mobi.dorvaza.core.CoreServiceStub;
import mobi.dorvaza.core.SearchResult;
import mobi.dorvaza.thread.HandlerThreads;
import mobi.dorvaza.thread.QueueHandler;
import mobi.dorvaza.util.HandlerFactory;
import mobi.dorvaza.util.UriFactory;
import mobi.dorvaza.welcome.RateAgent;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.analytics.AnalyticsEvent;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.analytics.RemoteAnalytics;
import mobi.zenraria.ru.analytics.StatService;
import mobi.zenraria.ru.animation.FrameSpec;
import mobi.zenraria.ru.animation.SelectionManager;
import mobi.zenraria.ru.appwidget.MicOverlayActivity;
import mobi.zenraria.ru.builtin.welcome.WelcomeAgent;
import mobi.zenraria.ru.content.BinderServiceConnection;
import mobi.zenraria.ru.controller.ContactCommands;
import mobi.zenraria.ru.controller.MainCommands;
import mobi.zenraria.ru.core.location.LocationService;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.database.ArtifactTable;
import mobi.zenraria.ru.download.internal.DownloadConnection;
import mobi.zenraria.ru.download.internal.DownloadFactory;
import mobi.zenraria.ru.download.internal.DownloadHelper;
import mobi.zenraria.ru.download.internal.DownloadListener;
import mobi.zenraria.ru.download.internal.DownloadProgressInfo;
import mobi.zenraria.ru.download.internal.MessageSender;
import mobi.zenraria.ru.download.internal.DownloaderService;
import mobi.zenraria.ru.notification.NotificationHelper;
import mobi.zenraria.ru.tts.SpeechBinder;
import mobi.zenraria.ru.ui.shop.CharacterFragment;
import mobi.zenraria.ru.ui.shop.CharacterListener;
import mobi.zenraria.ru.ui.shop.ConversationFragment;
import mobi.zenraria.ru.ui.shop.ConversationListener;
import mobi.zenraria.ru.ui.shop.DanceContainerFragment;
import mobi.zenraria.ru.ui.shop.DanceContainerListener;
import mobi.zenraria.ru.ui.shop.ExtraButtonsFragment;
import mobi.zenraria.ru.ui.shop.ExtraButtonsListener;
import mobi.zenraria.ru.ui.shop.GiftsFragment;
import mobi.zenraria.ru.ui.shop.GiftsListener;
import mobi.zenraria.ru.ui.shop.HudFragment;
import mobi.zenraria.ru.ui.shop.HudListener;
import mobi.zenraria.ru.ui.shop.MainButtonsFragment;
import mobi.zenraria.ru.ui.shop.MainButtonsListener;
import mobi.zenraria.ru.ui.shop.MoodDialogFragment;
import mobi.zenraria.ru.ui.shop.SettingsCallbacks;
import mobi.zenraria.ru.ui.shop.SettingsFragment;
import mobi.zenraria.ru.ui.shop.ShopFragment;
import mobi.zenraria.ru.ui.shop.ShopListener;
import mobi.zenraria.ru.ui.shop.WalletFragment;
import mobi.zenraria.ru.ui.shop.WalletHost;
import mobi.zenraria.ru.ui.views.SlidingDrawer;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.BodyZoneDetector;
import mobi.zenraria.ru.util.ChatbotClient;
import mobi.zenraria.ru.util.DetachableCommandResultReceiver;
import mobi.zenraria.ru.util.EnergyUtils;
import mobi.zenraria.ru.util.ExperienceEventFactory;
import mobi.zenraria.ru.util.LogSink;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.ResponseBubble;
import mobi.zenraria.ru.util.TouchEvent;
import mobi.zenraria.ru.util.TraceLog;
import mobi.zenraria.ru.util.TutorialState;

/**
 * Implements every fragment listener itself, so each fragment built here gets this activity as its
 * callback target. All the callbacks read and change the one set of fields below, which together
 * are the screen's state.
 */
public class HomeActivity extends BaseActivity implements ConversationListener,
        MainButtonsListener, DanceContainerListener, ExtraButtonsListener, ShopListener, GiftsListener, SettingsCallbacks,
        DownloadListener, BubbleActionListener, LogSink, HudListener, WalletHost, CharacterListener {

    /**
     * Tags are used both to add the base fragments and to find them again. The character tag also
     * lets onCreate reuse a fragment restored after recreation.
     */
    private static final String TAG_CHARACTER_FRAGMENT = "TAG_CHARACTER_FRAGMENT";
    private static final String TAG_CONVERSATION_FRAGMENT = "TAG_CONVERSATION_FRAGMENT";
    private static final String TAG_BUTTONS_FRAGMENT = "TAG_BUTTONS_FRAGMENT";
    private static final String TAG_HUD_FRAGMENT = "TAG_HUD_FRAGMENT";

    /**
     * Receives the results of commands submitted by onLoginResult. It is attached to this activity
     * in onCreate and detached in onDestroy.
     */
    DetachableCommandResultReceiver commandReceiver;

    /**
     * Id returned by MainCommands.submitList. logValue compares incoming tags against it and
     * refreshes the HUD when that request reports.
     */
    String pendingRequestId;

    SlidingDrawer drawer;

    ConversationFragment conversationFragment;
    CharacterFragment characterFragment;
    SettingsFragment settingsFragment;
    MainButtonsFragment buttonsFragment;
    private TutorialState tutorialState;

    /**
     * While true, the state machine is held at DISABLED, back leaves the tutorial, and touches
     * drive tutorialState instead of mood updates.
     */
    boolean tutorialMode;
    
    /**
     * Uri of the latest response, set by onResponseAdded. It is the context for typed input and
     * for the shortcut lookup.
     */
    Uri origin;
    Uri responseUri;

    Handler uiHandler;
    Handler listenerHandler;

    private TextRequestHandler textHandler;

    QueueHandler queueHandler;

    /**
     * Built in onCreate. Every state change is posted to it as message 0 carrying a HomeState
     * object.
     */
    HomeStateHandler stateHandler = null;
    private FragmentHandler fragmentHandler = new FragmentHandler(this);

    private BinderServiceConnection<SpeechBinder> speechConnection;
    BinderServiceConnection<CoreServiceStub> coreConnection;

    private DownloadConnection downloadService;
    private MessageSender downloadConnection;

    private DialogInitReceiver dialogInitReceiver;
    private AwardsReceiver moodReceiver;
    private DataRefreshReceiver shortcutsReceiver;
    private HomeReceiver addFundsReceiver;

    /**
     * Current tutorial step, passed to tutorialState.getStepMessageRes. It starts at 1 when the
     * tutorial begins.
     */
    private int tutorialStep;

    boolean initialized = true;
    /**
     * Set together with pendingAction by onLoginResult. The next outro frame in onFrameChange
     * plays that action once and clears this flag.
     */
    private boolean hasPendingAction;
    boolean inputLocked;

    private View tutorialBack;
    boolean darkTheme = true;

    boolean canSpeak = true;
    boolean speaking;
    /**
     * True between onPause and onResume. While it is set, onStateChanged leaves notifications in
     * place.
     */
    private boolean paused = false;

    /**
     * Last mask given to setShortcutIcon, so a repeated equal mask returns early. It starts at 0.
     */
    private int shortcutsMask;

    String savedTag;
    String savedAlias;
    private String pendingAction;

    /**
     * Latest spec from onStartAnimation. Touches are ignored until it is set and while it is
     * blocking.
     */
    private FrameSpec frameSpec;

    /**
     * Holds the start time and name of the open skill. onPause and onBackPressed report its
     * duration and then replace it with a fresh instance.
     */
    SkillState skillState = new SkillState(this);

    Uri pendingOrigin;
    boolean animateResponse;
    boolean disableAfterResponse;
    boolean awaitingResponse;
    VoiceControl voiceControl;
    ProgressDialog connectionProgress;
    boolean loadSearchResultsOnConnect;
    String currentRequestId;
    boolean settingsDisabled;
    Thread loader;
    String lastUtterance;

    /**
     * Disables the screen for blocking animations and switches the theme when the spec names one.
     * A spec without a theme counts as dark. For example, while dark, a theme of "light" gives
     * isDark false, which differs from prevTheme, so applyTheme(false) runs.
     */
    @Override
    public void onStartAnimation(FrameSpec spec) {
        boolean isDark = true;
        boolean prevTheme = darkTheme;
        frameSpec = spec;
        if (frameSpec.isBlocking()) {
            TraceLog.debug(4194304, "onStartAnimationPlayback  send " + HomeState.DISABLED + " handler " + stateHandler + "    " + this);
           stateHandler.obtainMessage(0, HomeState.DISABLED).sendToTarget();
        }

        if (spec.getTheme() != null)
            isDark = TextUtils.equals(spec.getTheme(), "dark");
        if (prevTheme != isDark)
            applyTheme(isDark);
    }

    /**
     * Reacts to a frame boundary. In the tutorial, a blocking frame repeats the current step's
     * text. Outside it, a blocking frame returns the screen to DIALOG, and a spec of kind 3 first
     * adds a random thank-you line. An outro frame plays the action stored by onLoginResult if one
     * is pending; otherwise it sends message 1 to fragmentHandler.
     */
    @Override
    public void onFrameChange(FrameSpec spec) {
        if (tutorialMode && spec.isBlocking()) {
            Message.obtain(textHandler,
                    tutorialState.getStepMessageRes(tutorialStep),
                    null).sendToTarget();
        }
        else if (spec.isBlocking()) {
            if (spec.getKind() == 3) {
            	// nextInt(length) gives an index from 0 to 5 here, one for each of the six
            	// giftThanks strings.
            	Random r = new Random();
            	Message.obtain(textHandler,
                        giftThanks[r.nextInt(giftThanks.length)],
                        null).sendToTarget();
			}
            TraceLog.debug(4194304, "onStopAnimationPlayback  send " + HomeState.DIALOG + " handler " + stateHandler + "    " + this);
           stateHandler.obtainMessage(0, HomeState.DIALOG).sendToTarget();
        }
        else if (spec.isOutro()) {
            if (hasPendingAction) {
                // If the character fragment is missing, the flag stays set and the action waits
                // for a later outro.
                if (characterFragment != null) {
                    characterFragment.playAction(pendingAction);
                    hasPendingAction = false;
                }
            }
            else {
                Message.obtain(fragmentHandler, 1).sendToTarget();
            }
        }
    }

    /**
     * Text resources for the thank-you line picked in onFrameChange. The random pick spans the
     * whole array, so an added entry is included with no other change.
     */
    private int[] giftThanks = new int[] {
            R.string.gift_thanks_text1,
            R.string.gift_thanks_text2,
            R.string.gift_thanks_text3,
            R.string.gift_thanks_text4,
            R.string.gift_thanks_text5,
            R.string.gift_thanks_text6,
    };

    /**
     * Called with the download service's messenger. It wraps that messenger in a sender and gives
     * the service this client's messenger, so replies reach downloadService. downloadService is
     * created in onCreate, before onStart connects it.
     */
    @Override
    public void onBound(Messenger messenger) {
        downloadConnection = DownloadFactory.createSender(messenger);
        downloadConnection.onClientUpdated(downloadService.getMessenger());
    }

    /**
     * Only action 5 is handled. It cancels all of the app's notifications unless the activity is
     * paused.
     */
    @Override
    public void onStateChanged(int action) {
        switch (action) {
            case 5:
                if (!paused)
                    ((NotificationManager) AssistantApplication.getInstance()
                            .getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgress(DownloadProgressInfo info) {

    }
    
    /**
     * Requires the core dispatcher to be bound, because asBinder is used here without a check.
     */
    @Override
    public void sendRequest(PendingRequest request) {
        coreConnection.asBinder().sendRequest(request);
    }

    /**
     * Fires the pending intent with this activity as context and movement as fill-in data. A
     * cancelled intent is dropped silently.
     */
    @Override
    public void startIntent(PendingIntent intent, Intent movement) {
        try {
            intent.send(this, 0, movement);
        }
        catch (CanceledException e) {
            //ignore
        }
    }

    /**
     * Order matters here. The content view comes before findViewById, the handlers come before the
     * connections and receivers that post to them, and the base fragments are committed before
     * applyTheme. The launch intent is handled last, once everything it may touch exists.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemoteAnalytics.getInstance().flush();
        if (checkPlayServices()) {
            NotificationHelper.refreshGcmRegistration(AssistantApplication.getInstance(), false);
        }
        // Tablets are locked to landscape with their own layout, and phones to portrait.
        setRequestedOrientation(AssistantApplication.isTablet() ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(AssistantApplication.isTablet() ? R.layout.activity_home_tablet : R.layout.activity_home);

        // A Handler created here is tied to the main looper, so command results arrive on the UI
        // thread.
        commandReceiver = new DetachableCommandResultReceiver(new Handler());
        commandReceiver.attachCallback(this);

        EnergyUtils.clear();
        EnergyUtils.load();

        // One MessageCallback serves both uiHandler, on the main looper, and the handler made by
        // HandlerFactory. queueHandler gets uiHandler as its target.
        MessageCallback callback = new MessageCallback(this);

        uiHandler = new Handler(getMainLooper(), callback);
        listenerHandler = HandlerFactory.createHandler("listener", callback);
        queueHandler = HandlerThreads.createQueueHandler("queue", uiHandler);

        stateHandler = new HomeStateHandler(this);
        textHandler = new TextRequestHandler(this);
        speechConnection = new SpeechConnection(this);
        
        drawer = (SlidingDrawer) findViewById(R.id.drawer);
        tutorialBack = findViewById(R.id.tutorialBack);
        tutorialBack.setOnClickListener(new HomeClickListener(this));

        // The dispatcher service is addressed by a uri built from the package name and the current
        // locale.
        Uri dispatcherUri = AssistUris.buildUri(getPackageName(), getResources().getConfiguration().locale);
        Intent serviceIntent = new Intent(null, dispatcherUri);
        connectionProgress = new ProgressDialog(this);
        connectionProgress.setMessage(getString(R.string.progressLoading));
        coreConnection = new DispatcherConnection(this, serviceIntent);
        coreConnection.bind(this);
        TraceLog.trace(32, this);

        getSupportFragmentManager().addOnBackStackChangedListener(new HomeBackStackListener(this));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        conversationFragment = ConversationFragment.newInstance(this);
        // After recreation, the fragment manager has already restored the character fragment.
        // Reusing it by tag keeps its state, while the other base fragments are built fresh and
        // replace whatever was restored.
        android.support.v4.app.Fragment charFragment = getSupportFragmentManager().findFragmentByTag(TAG_CHARACTER_FRAGMENT);
        if (charFragment != null) {
            characterFragment = (CharacterFragment) charFragment;
        } else {
            characterFragment = CharacterFragment.newInstance(this);
        }
        buttonsFragment = MainButtonsFragment.newInstance(this);
        transaction.replace(R.id.character_fragment, characterFragment, TAG_CHARACTER_FRAGMENT);
        // add rather than replace puts the conversation on top of the character in the same
        // container.
        transaction.add(R.id.character_fragment, conversationFragment, TAG_CONVERSATION_FRAGMENT);
        transaction.replace(R.id.main_buttons_fragment, buttonsFragment, TAG_BUTTONS_FRAGMENT);
        transaction.replace(R.id.hud_fragment, HudFragment.newInstance(this), TAG_HUD_FRAGMENT);
        settingsFragment = SettingsFragment.newInstance(this);
        transaction.replace(R.id.settings_fragment, settingsFragment, "TAG_SETTINGS_FRAGMENT");

        transaction.commit();

        applyTheme(darkTheme);

        drawer.setOnDrawerCloseListener(new HomeDrawerClosedListener(this));
        drawer.setOnDrawerOpenListener(new HomeDrawerOpenedListener(this));

        downloadService = DownloadHelper.createConnection(this, DownloaderService.class);

        dialogInitReceiver = new DialogInitReceiver(this);
        // Each receiver is registered with an explicit action filter here and unregistered in
        // onDestroy. moodReceiver listens for two actions.
        IntentFilter intentFilter = new IntentFilter("mobi.zenraria.ru.ACTION_NEED_INIT");
        registerReceiver(dialogInitReceiver, intentFilter);

        moodReceiver = new AwardsReceiver(this);
        IntentFilter moodFilter = new IntentFilter("mobi.zenraria.ru.ACTION_MOOD_UPDATE");
        moodFilter.addAction("mobi.zenraria.ru.ACTION_AWARDS");
        registerReceiver(moodReceiver, moodFilter);

        shortcutsReceiver = new DataRefreshReceiver(this);
        IntentFilter shortcutsFilter = new IntentFilter("mobi.zenraria.ru.ui.ACTION_OPEN_SHORTCUTS");
        registerReceiver(shortcutsReceiver, shortcutsFilter);

        addFundsReceiver = new HomeReceiver(this);
        IntentFilter addFundsFilter = new IntentFilter("mobi.zenraria.ru.ui.ACTION_ADD_FUNDS");
        registerReceiver(addFundsReceiver, addFundsFilter);


        // Input-processing and error intents go straight to onNewIntent and increment the rate
        // prompt's launch counter, unless the user opted out. Any other launch queues message 512
        // and goes through handleIntent.
        if ("mobi.dorvaza.intent.action.PROCESS_INPUT".equals(getIntent().getAction())
                || "mobi.zenraria.ru.ui.ACTION_PROCESS_ERROR".equals(getIntent().getAction())) {
            onNewIntent(getIntent());
            SharedPreferences prefs = getSharedPreferences("rate_preferences", Context.MODE_PRIVATE);
            boolean dontBother = prefs.getBoolean("dontBother", false);
            if (!dontBother) {
                int launchCount = prefs.getInt("launchCounter", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("launchCounter", ++launchCount);
                editor.apply();
            }
        } else {
            queueHandler.obtainMessage(512).sendToTarget();
            handleIntent(getIntent());
        }
    }

    /**
     * Returns true only when Play Services report SUCCESS. A recoverable error shows the library's
     * dialog with request code 9000, which onActivityResult answers. Otherwise "none" is
     * registered as the push token. It runs from onCreate and from every onResume.
     */
    private boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.getErrorDialog(status, this,
                        9000).show();
            } else {
                TraceLog.error(32,
                        "This device is not supported by Google Play Services.");
                ContactCommands.registerPushToken("none", null);
            }
            return false;
        }
        return true;
    }

    /**
     * Broadcasts a HUD refresh, and also refreshes the character fragment once the character is
     * loaded.
     */
    final void updateHud() {
        sendBroadcast(new Intent("mobi.zenraria.ru.ui.ACTION_UPDATE_HUD"));
        if (AssistantApplication.characterLoaded && characterFragment != null) {
            characterFragment.refresh();
        }
    }

    /**
     * Turns tutorial mode on or off. It sets the screen state, hides the drawer, HUD and main
     * buttons during the tutorial and shows the back control in their place. Starting the tutorial
     * creates a fresh TutorialState at step 1 and posts that step's text.
     */
    void setTutorialMode(final boolean isTutorial) {
        tutorialMode = isTutorial;
        TraceLog.debug(4194304, "setTutorialMode  send " + HomeState.IDLE + " handler " + stateHandler + "    " + this);
       Message.obtain(stateHandler, 0,
                tutorialMode ? HomeState.DISABLED : HomeState.IDLE).sendToTarget();
        drawer.setVisibility(tutorialMode ? View.GONE : View.VISIBLE);
        tutorialBack.setVisibility(tutorialMode ? View.VISIBLE : View.GONE);
        View hudFragment = findViewById(R.id.hud_fragment);
        if (hudFragment != null)
            hudFragment.setVisibility(isTutorial ? View.GONE : View.VISIBLE);

        if (characterFragment != null)
            characterFragment.setTutorialMode(isTutorial);

        if (isTutorial) {
            tutorialState = new TutorialState();
            tutorialStep = 1;
            Message.obtain(textHandler,
                    tutorialState.getStepMessageRes(tutorialStep),
                    null).sendToTarget();
        }

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // The transaction is committed only when there is a buttons fragment to hide or show.
        if (buttonsFragment != null) {
            if (isTutorial)
                transaction.hide(buttonsFragment);
            else
                transaction.show(buttonsFragment);
            transaction.commit();
        }
    }

    /**
     * Picks the first request of a session from two launch counters and sends it; the incremented
     * rate counter is stored afterwards. For example, stored 0 becomes 1 and gives the
     * first-launch welcome. Stored 4 becomes 5, which is above 3, so the rate agent runs unless
     * dontBother is set, and the counter is saved as 1. Stored 1 or 2 becomes 2 or 3, so the
     * tutorial welcome runs while the welcome counter is under 10, and the plain welcome runs
     * after that.
     */
    void sendStartupRequest(Session session, Uri sender) {
        final PendingRequest request;
        final SharedPreferences prefs = getSharedPreferences("rate_preferences", Context.MODE_PRIVATE);
        boolean dontBother = prefs.getBoolean("dontBother", false);
        int launchCount = prefs.getInt("launchCounter", 0);
        launchCount++;

        SharedPreferences welcomePrefs = getSharedPreferences("welcome_preferences", Context.MODE_PRIVATE);
        int welcomeCount = welcomePrefs.getInt("launchCounter", 0);

        if (launchCount < 2) {
            request = new PendingRequest(
                    sender,
                    new ComponentName(this, WelcomeAgent.class),
                    new ResId(this, R.id.cmd_welcome_first),
                    null);
        } else if (!dontBother && launchCount > 3) {
            request = new PendingRequest(
                    sender,
                    new ComponentName(this, RateAgent.class),
                    new ResId(this, R.id.cmd_rate),
                    null);
            launchCount = 1;
        } else if (welcomeCount < 10) {
            TraceLog.debug(16777216, " POST WELLCOME mOrigin = " + origin + " uri = "+  sender + "    " + this);
            request = new PendingRequest(
                    sender,
                    new ComponentName(this, WelcomeAgent.class),
                    new ResId(this, R.id.cmd_welcome_tutorial),
                    null);
            // The welcome counter advances only on this branch, so the tutorial welcome is sent at
            // most ten times.
            welcomePrefs.edit().putInt("launchCounter", ++welcomeCount).apply();
        } else {
            request = new PendingRequest(
                    sender,
                    new ComponentName(this, WelcomeAgent.class),
                    new ResId(this, R.id.cmd_welcome_welcome),
                    null);
        }
        session.sendRequest(request);
        prefs.edit().putInt("launchCounter", launchCount).apply();
    }

    /**
     * Unbinds the core connection and drops the queued messages of all six handlers, so none of
     * them runs against a destroyed activity. It then unregisters the four receivers, detaches the
     * command receiver, resets shared singletons and dispatches analytics before calling super.
     */
    @Override
    public void onDestroy() {
        TraceLog.trace(32, "    "+this);
        coreConnection.unbind(this);
        removeHandlerCallbacks(stateHandler);
        removeHandlerCallbacks(textHandler);
        removeHandlerCallbacks(queueHandler);
        removeHandlerCallbacks(fragmentHandler);
        removeHandlerCallbacks(listenerHandler);
        removeHandlerCallbacks(uiHandler);
        if (dialogInitReceiver != null) {
            unregisterReceiver(dialogInitReceiver);
        }
        if (moodReceiver != null) {
            unregisterReceiver(moodReceiver);
        }
        if (shortcutsReceiver != null) {
            unregisterReceiver(shortcutsReceiver);
        }
        if (addFundsReceiver != null) {
            unregisterReceiver(addFundsReceiver);
        }
        if (commandReceiver != null) {
            commandReceiver.detach();
        }
        ChatbotClient.deactivate();
        RolloutGate.getInstance().reset();
        StatService.cancelMoodUpdates();
        GAServiceManager.getInstance().dispatch();
        super.onDestroy();
    }

    /**
     * Back during the tutorial leaves the tutorial. Otherwise an open drawer consumes any key by
     * closing, and a key gets the default handling only while the drawer is closed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (tutorialMode && keyCode == KeyEvent.KEYCODE_BACK) {
            setTutorialMode(false);
            return true;
        }
        boolean result;
        boolean drawerOpened = drawer.isOpened();
        if (drawerOpened) {
            drawer.close();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * speak(null, null) stops any current speech first. If nothing was speaking before the press,
     * the mic overlay opens; if speech was running, the press only stops the talking animation.
     */
    @Override
    public void onMicPressed() {
        boolean prevActive = speaking;
        speak((CharSequence) null, (String) null);
        if (!prevActive) {
            startMicOverlay();
        }
        else if (characterFragment != null) {
            characterFragment.stopTalking();
        }
    }

    @Override
    public void onShopPressed() {
        showFragment("TAG_SHOP_FRAGMENT");
    }

    @Override
    public void onGiftsPressed() {
        showFragment("TAG_GIFTS_FRAGMENT");
    }

    @Override
    public void onWalletPressed() {
        showFragment("TAG_WALLET_FRAGMENT");
    }

    /**
     * Dance mode is set on the buttons before showFragment, because performFragmentAction clears
     * it for every other tag.
     */
    @Override
    public void onDanceClicked() {
        if (buttonsFragment != null)
            buttonsFragment.setDanceMode(true);
        showFragment("TAG_DANCE_FRAGMENT");
    }

    /**
     * On phones with the rollout gate closed, a mood dialog is shown instead of the game. Its tag
     * is the current time, so each show gets a distinct tag.
     */
    @Override
    public void onGameClicked() {
        if (!RolloutGate.getInstance().isEnabled() && !AssistantApplication.isTablet()) {
            MoodDialogFragment.newInstance(new HomeFragmentListener(this)).
                    show(getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
            return;
        }
        startActivity(new Intent(this, GameActivity.class));
        hideExtraButtons();
        if (buttonsFragment != null)
            buttonsFragment.onGameStarted();
    }

    /**
     * In dance mode, the press leaves dance mode and toggles the dance fragment; otherwise it
     * opens the extra buttons.
     */
    @Override
    public void onFunPressed() {
        boolean fromResume = buttonsFragment != null ? buttonsFragment.isDanceMode() : false;
        if (fromResume) {
            if (buttonsFragment != null) {
                buttonsFragment.setDanceMode(false);
            }
            showFragment("TAG_DANCE_FRAGMENT");
        }
        else {
            showExtraButtons();
        }
    }

    @Override
    public void onButtonsChanged() {
        if (settingsFragment != null) {
            settingsFragment.setDarkTheme(darkTheme);
        }
    }

    /**
     * Used as a toggle: a fragment with this tag that is already visible is closed again.
     */
    void showFragment(String tag) {
        performFragmentAction(tag, null, false, false);
    }

    /**
     * With animate true, a fragment that is already visible stays open, and the shop selects the
     * alias.
     */
    boolean openFragment(String tag, String alias) {
        return performFragmentAction(tag, alias, true, false);
    }

    /**
     * Opens gifts with its intro animation. It returns true only when the fragment was newly added
     * or shown again.
     */
    final boolean showGiftsFragment() {
        return performFragmentAction("TAG_GIFTS_FRAGMENT", null, true, true);
    }

    private boolean showExtraButtons() {
        return performFragmentAction("TAG_EXTRA_BUTTONS_FRAGMENT", null, false, false);
    }

    /**
     * Central fragment switch with four cases. An absent fragment is added; unless it is the extra
     * buttons, the current top is hidden (the back stack top, or else the conversation and
     * character), animations stop, state goes DISABLED and the tag is pushed onto the back stack.
     * A present but hidden fragment is brought back. A visible fragment is closed when animate is
     * false, and stays open when animate is true. The last two cases return false.
     */
    private boolean performFragmentAction(String tag, String alias, boolean animate, boolean animateIntro) {
        boolean result = true;
        TraceLog.debug(32, "performFragmentAction [alias = " + alias
                + " tag = " + tag + " isOpen = " + animate + " isBestGift =  " + animateIntro + "]");
        if (drawer.isOpened()) {
            drawer.animateClose();
        }
        // Any tag other than dance leaves dance mode, so only the dance path keeps the buttons in
        // it.
        if (!tag.equals("TAG_DANCE_FRAGMENT") && buttonsFragment != null) {
            buttonsFragment.setDanceMode(false);
        }
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if ("TAG_GIFTS_FRAGMENT".equals(tag)) {
                transaction.add(R.id.main_fragment, GiftsFragment.newInstance(this, animateIntro, alias), tag);
            }
            else if ("TAG_WALLET_FRAGMENT".equals(tag)) {
                transaction.add(R.id.main_fragment, WalletFragment.newInstance(this), tag);
            }
            else if ("TAG_SHOP_FRAGMENT".equals(tag)) {
                transaction.add(R.id.main_fragment, ShopFragment.newInstance(this, alias), tag);
            }
            else if ("TAG_DANCE_FRAGMENT".equals(tag)) {
                transaction.add(R.id.main_fragment,
                        DanceContainerFragment.newInstance(this), tag);
            }
            else if ("TAG_EXTRA_BUTTONS_FRAGMENT".equals(tag)) {
                transaction.add(R.id.extra_buttons_fragment,
                        ExtraButtonsFragment.newInstance(this), "TAG_EXTRA_BUTTONS_FRAGMENT");
            }
            if (!tag.equals("TAG_EXTRA_BUTTONS_FRAGMENT")) {
                // The tag doubles as the back stack entry name, so entry.getName() finds the top
                // fragment by tag.
                int count = getSupportFragmentManager().getBackStackEntryCount();
                android.support.v4.app.Fragment extraButtons = getSupportFragmentManager().findFragmentByTag("TAG_EXTRA_BUTTONS_FRAGMENT");
                if (extraButtons != null && extraButtons.isVisible()) {
                    transaction.hide(extraButtons);
                }
                if (count > 0) {
                    FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(count - 1);
                    android.support.v4.app.Fragment topFragment = getSupportFragmentManager().findFragmentByTag(entry.getName());
                    if (topFragment != null)
                        transaction.hide(topFragment);
                } else {
                    transaction.hide(conversationFragment);
                    transaction.hide(characterFragment);
                }
                characterFragment.stopAnimations();
                TraceLog.debug(4194304, "performFragmentAction 1  send " + HomeState.DISABLED + " handler " + stateHandler + "    " + this);
               stateHandler.obtainMessage(0, HomeState.DISABLED).sendToTarget();
                // Extra buttons are never put on the back stack, so back deals with them through
                // hideExtraButtons instead.
                transaction.addToBackStack(tag);
            }
            transaction.commit();
        }
        else if (!fragment.isVisible()) {
            if (tag.equals("TAG_EXTRA_BUTTONS_FRAGMENT")) {
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.show(fragment);
                transaction.commit();
            } else {
                // Flag 0 pops every entry above the one named tag and keeps that entry, which
                // brings its fragment back on top.
                getSupportFragmentManager().popBackStack(tag, 0);
                hideExtraButtons();
            }
            TraceLog.debug(4194304, "performFragmentAction 2  send " + HomeState.DISABLED + " handler " + stateHandler + "    " + this);
           stateHandler.obtainMessage(0, HomeState.DISABLED).sendToTarget();
        }
        else if (!animate) {
            TraceLog.debug(4194304, "performFragmentAction 3  send " + HomeState.IDLE + " handler " + stateHandler + "    " + this);
           // Closing returns the screen to IDLE, or to DISABLED while the tutorial runs, before
           // the stack or the extra buttons are hidden.
           stateHandler.obtainMessage(0,
                    tutorialMode ? HomeState.DISABLED : HomeState.IDLE).sendToTarget();
            if (!tag.equals("TAG_EXTRA_BUTTONS_FRAGMENT")) {
                hideFragmentStack();
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(fragment);
                transaction.commit();
            }
            result = false;
        }
        else {
            if ("TAG_SHOP_FRAGMENT".equals(tag)) {
                ShopFragment shopFragment = (ShopFragment) getSupportFragmentManager()
                        .findFragmentByTag(tag);
                if (shopFragment != null)
                    shopFragment.selectItem(alias);
            }
            result = false;
        }
        return result;
    }

    /**
     * Returns true only when the extra buttons were visible and a hide was committed.
     * onBackPressed uses that result to consume the press.
     */
    final boolean hideExtraButtons() {
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_EXTRA_BUTTONS_FRAGMENT");
        if (fragment != null && fragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragment);
            transaction.commit();
            return true;
        }
        return false;
    }

    /**
     * Visible extra buttons take the back press first. Otherwise the default pop runs and the
     * remaining stack decides. With a dance fragment on top, the whole stack is cleared back to
     * IDLE. An empty stack returns to IDLE with the selection reset. On the non-dance path, the
     * open skill's duration is reported and skillState is replaced.
     */
    @Override
    public void onBackPressed() {
        if (hideExtraButtons()) {
            if (buttonsFragment != null) {
                buttonsFragment.setDanceMode(false);
                buttonsFragment.updateButtons();
            }
            return;
        }
        super.onBackPressed();
        String tag = "";
        // Counted after super.onBackPressed has popped, so this is the stack that remains.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        hideExtraButtons();
        if (count > 0) {
            tag = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
        }
        if (count > 0 && tag.equals("TAG_DANCE_FRAGMENT")) {
            hideFragmentStack();
            stateHandler.obtainMessage(0, HomeState.IDLE).sendToTarget();
            if (buttonsFragment != null) {
                buttonsFragment.resetSelection();
                buttonsFragment.setDanceMode(false);
            }
            if (characterFragment != null) {
                characterFragment.resumeAnimations();
            }
        } else {
            // Read before skillState is replaced below. A value of 0 means no skill was opened,
            // and nothing is reported.
            long tStart = skillState.skillStartTime;
            if (count == 0) {
                TraceLog.debug(4194304, "onBackPressed   send " + HomeState.IDLE + " handler " + stateHandler + "    " + this);
               stateHandler.obtainMessage(0,
                        HomeState.IDLE).sendToTarget();
                if (buttonsFragment != null) {
                    buttonsFragment.resetSelection();
                    buttonsFragment.setDanceMode(false);
                }
                if (characterFragment != null) {
                    characterFragment.resumeAnimations();
                }
            }
            if (buttonsFragment != null)
                buttonsFragment.updateButtons();
            if (tStart != 0L) {
                AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("skills", "open_skill",
                        skillState.skillName, System.currentTimeMillis() - tStart));
            }
            skillState = new SkillState(this);
        }
    }

    /**
     * Looks up the buttons fragment by tag on each call instead of using the field, so the
     * instance currently attached gets the speaking flag.
     */
    void setSpeaking(boolean isSpeaking) {
        speaking = isSpeaking;
        MainButtonsFragment buttonsFragment = (MainButtonsFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_BUTTONS_FRAGMENT);
        if (buttonsFragment != null)
            buttonsFragment.setSpeaking(isSpeaking);
    }

    /**
     * Sends text to the speech binder only when speech is bound, the binder has arrived, and
     * speech is enabled and purchased, and returns whether it was sent. Non-null text keeps the
     * screen on and marks speaking. Null text clears both and stops speech, so callers use
     * speak(null, null) to stop.
     */
    private boolean speak(CharSequence text, String sound) {
        boolean result = false;
        if (speechConnection.isBound()) {
            if (!speechConnection.hasBinder()) {
                TraceLog.warning(1048576, "Cannot speak    " + this);
            }
            else if (!Prefs.isSpeechEnabled()) {
                TraceLog.debug(1048576, "Speech disabled by user    " + this);
            }
            else if (!Prefs.isInApp()) {
                TraceLog.debug(1048576, "Speech is not yet purchased    " + this);
            }
            else {
                if (text != null)
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                speaking = (text != null);
                setSpeaking(speaking);
                lastUtterance = sound;
                speechConnection.asBinder().speak(text, sound);
                result = true;
            }
        }
        return result;
    }

    /**
     * Process-input intents queue message 1 with the uri's query as alias and clear the fragment
     * stack; launches from the widget also deactivate the chatbot first. Error intents queue
     * message 20480 and close an open drawer. Anything else goes to handleIntent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        TraceLog.trace(32, action, "    " + this);
        if ("mobi.dorvaza.intent.action.PROCESS_INPUT".equals(action)) {
            String alias = UriFactory.getQuery(intent.getData());
            if (intent.getBooleanExtra("mobi.zenraria.ru.ui.EXTRA_FROM_WIDGET", false)) {
                ChatbotClient.deactivate();
            }
            queueHandler.obtainMessage(1,
                    alias).sendToTarget();
            if (buttonsFragment != null)
                buttonsFragment.resetSelection();
            hideFragmentStack();
        }
        else if ("mobi.zenraria.ru.ui.ACTION_PROCESS_ERROR".equals(action)) {
            String alias = UriFactory.getQuery(intent.getData());
            queueHandler.obtainMessage(20480, alias).sendToTarget();
            if (drawer.isOpened()) {
                drawer.close();
            } else if ("mobi.zenraria.ru.ui.ACTION_FILL_BALANCE".equals(action)) {
                onCurrencyClicked();
            }
        }
        else {
            handleIntent(intent);
        }
    }

    /**
     * Handles the fill-balance, open-fragment and exit actions. Other actions are ignored.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        TraceLog.trace(32, "    " + this);
        if ("mobi.zenraria.ru.ui.ACTION_FILL_BALANCE".equals(action)) {
            onCurrencyClicked();
        } else if ("mobi.zenraria.ru.ui.ACTION_OPEN_FRAGMENT".equals(action)) {
            String tag = intent.getStringExtra("mobi.zenraria.ru.ui.EXTRA_FRAGMENT_TAG");
            String alias = intent.getStringExtra("EXTRA_ALIAS");
            FragmentRequest request = new FragmentRequest(this);
            request.fragmentTag = tag;
            request.fragmentArg = alias;
            // Without an alias or EXTRA_NO_DELAY, the fragment opens after 1000 ms instead of at
            // once.
            if (alias == null && !intent.getBooleanExtra("mobi.zenraria.ru.ui.EXTRA_NO_DELAY", false)) {
                fragmentHandler.sendMessageDelayed(Message.obtain(fragmentHandler,
                        0, request), 1000L);
            }
            else {
                fragmentHandler.sendMessage(Message.obtain(fragmentHandler,
                        0, request));
            }
        } else if ("mobi.zenraria.ru.ui.ACTION_EXIT".equals(action)) {
            exitApp();
        }
    }

    /**
     * Binds speech for the time in the foreground. Unless the tutorial runs, it restores the
     * screen state from the back stack: DISABLED if any overlay is stacked, IDLE if none. It then
     * reloads the server list and refreshes the HUD.
     */
    @Override
    public void onResume() {
        super.onResume();
        TraceLog.trace(32, this);
        paused = false;
        checkPlayServices();
        boolean bound = speechConnection.bind(this);
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (!tutorialMode) {
            TraceLog.debug(4194304, "onResume   send " + (count > 0 ? HomeState.DISABLED : HomeState.IDLE) + " handler " + stateHandler + "    " + this);
            stateHandler.obtainMessage(0,
                    count > 0 ? HomeState.DISABLED : HomeState.IDLE).sendToTarget();
        }
        if (!bound) {
            TraceLog.warning(1048576, "Speech not bound");
        }
        new ServerListTask(this).execute();
        updateHud();
    }

    /**
     * Mirrors onResume: speech is stopped before the binder is unbound, the talking animation
     * stops and the screen goes DISABLED. The open skill's duration is reported here as well, so a
     * skill is timed only up to the pause.
     */
    @Override
    public void onPause() {
        TraceLog.trace(32, this);
        paused = true;
        speak((CharSequence) null, (String) null);
        speechConnection.unbind(this);
        if (characterFragment != null) {
            characterFragment.stopTalking();
        }
        TraceLog.debug(4194304, "onPause   send " + HomeState.DISABLED + " handler " + stateHandler + "    " + this);
        stateHandler.obtainMessage(0, HomeState.DISABLED).sendToTarget();
        long tStart = skillState.skillStartTime;
        if (tStart != 0L) {
            AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("skills", "open_skill",
                    skillState.skillName, System.currentTimeMillis() - tStart));
        }
        skillState = new SkillState(this);
        super.onPause();
    }

    /**
     * The character talks only when there is text and speak actually sent it. In every other case,
     * such as speech disabled or not purchased, its talking animation stops.
     */
    @Override
    public void onTextResponse(CharSequence text, String sound) {
        boolean isSpeaking = speak(text, sound);

        if (!TextUtils.isEmpty(text) && isSpeaking && characterFragment != null) {
            characterFragment.startTalking();
        }
        else {
            if (characterFragment != null) {
                characterFragment.stopTalking();
            }
        }
    }

    @Override
    public void onResponseUri(Uri uri) {
    	responseUri = uri;
	}
    
    /**
     * Records the new origin and reloads the shortcuts for it if the drawer is open. With the
     * drawer closed, the settings list is emptied instead.
     */
    @Override
    public void onResponseAdded(Uri orig) {
        TraceLog.debug(16777216, "onOriginUriChanged " + origin + " new Origin " + orig + "    " + this);
        origin = orig;
        if (drawer.isOpened()) {
            loadSearchResults();
        } else {
            setSettingsShortcuts(Collections.<SearchResult> emptyList());
        }
    }

    /**
     * Posts message 16 to uiHandler with the index in arg1 and the scroll flag as 1 or 0 in arg2.
     */
    @Override
    public void onBubbleInserted(int index, boolean scroll) {
        Message.obtain(uiHandler, 16, index, scroll ? 1 : 0)
                .sendToTarget();
    }

    @Override
    public void onConversationResumed() {
        if (characterFragment != null)
            characterFragment.resumeAnimations();
    }

    /**
     * Hides the character and turns canSpeak off. onScrolledDown turns both back on, unless input
     * is locked.
     */
    @Override
    public void onScrolledUp() {
        if (characterFragment != null) {
            characterFragment.hideCharacter();
            canSpeak = false;
        }
    }

    @Override
    public void onScrolledDown() {
        if (characterFragment != null && !inputLocked) {
            characterFragment.showCharacter();
            canSpeak = true;
        }
    }

    /**
     * Touches count only while a non-blocking frame is current. In the tutorial, a touch on the
     * expected part plays it, completes the step and advances. A touch on another step's part
     * plays that part and sets tutorialStep to 11. Otherwise evaluateTouch may pick a step, and
     * that step's text is posted. Outside the tutorial, a known part on an idle character starts a
     * mood update and plays its animation.
     */
    @Override
    public void onTouchGesture(TouchEvent event) {
        if (frameSpec != null && !frameSpec.isBlocking()) {
            String bodypart = BodyZoneDetector.classifyTouch(event).bodyPart;
            int idx = BodyZoneDetector.classifyTouch(event).kind;
            if (tutorialMode) {
                if (!tutorialState.matchesCurrentStep(bodypart)) {
                    int tutorialAction = tutorialState.getStepIdForPart(bodypart);
                    if (tutorialAction != -1) {
                        characterFragment.playTouch(bodypart);
                        tutorialState.addCompletedStep(tutorialAction);
                        tutorialStep = 11;
                    } else {
                        tutorialAction = tutorialState.evaluateTouch(event);
                        if (tutorialAction != -1) {
                            tutorialStep = tutorialAction;
                            Message.obtain(textHandler,
                                    tutorialState.getStepMessageRes(tutorialStep), null)
                                    .sendToTarget();
                        }
                    }
                } else {
                    characterFragment.playTouch(bodypart);
                    tutorialState.addCompletedStep(tutorialState.getCurrentStep());
                    tutorialState.advanceStep();
                    tutorialStep = tutorialState.getCurrentStep();
                }
            } else if (characterFragment != null
                    && !characterFragment.isAnimating()
                    && !"unknown".equals(bodypart)) {
                // The mood delta is keyed by the body part and by the touch kind from
                // classifyTouch.
                int soundId = EnergyUtils.getMoodDelta(bodypart, idx);
                new MoodUpdateTask(this).execute(soundId);
                characterFragment.playAnimation(bodypart, false);
            }
        }
    }

    /**
     * Maps three server text commands to a fragment tag and opens that fragment after 1000 ms.
     * Other texts are ignored.
     */
    @Override
    public void onTextMessage(String text) {
        String fragmentTag = null;

        if ("openDanceSchool".equals(text)) {
            fragmentTag = "TAG_DANCE_FRAGMENT";
        } else if ("offerClothes".equals(text)) {
            fragmentTag = "TAG_SHOP_FRAGMENT";
        } else if ("offerVoice".equals(text)) {
            fragmentTag = "TAG_SHOP_FRAGMENT";
        }
        if (fragmentTag != null) {
            FragmentRequest request = new FragmentRequest(this);
            request.fragmentTag = fragmentTag;
            fragmentHandler.sendMessageDelayed(Message.obtain(fragmentHandler,
                    0, request), 1000L);
        }
    }

    /**
     * Starts the overlay with the mic button's on-screen bounds as source bounds. If the buttons
     * fragment is missing, the rect stays empty.
     */
    final void startMicOverlay() {
        Rect sourceBounds = new Rect();
        MainButtonsFragment buttonsFragment = (MainButtonsFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_BUTTONS_FRAGMENT);
        if (buttonsFragment != null) {
            buttonsFragment.getMicBounds(sourceBounds);
        }
        Intent overlayIntent = new Intent(AssistantApplication.getInstance(), MicOverlayActivity.class);
        overlayIntent.setSourceBounds(sourceBounds);
        startActivity(overlayIntent);
    }

    /**
     * Location retention is requested before super and released in onStop. The download service is
     * connected here and disconnected there.
     */
    @Override
    protected void onStart() {
        LocationService.startRetain(this);
        super.onStart();
        TraceLog.trace(32, this);
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (!tutorialMode) {
            TraceLog.debug(4194304, "onStart   send " + (count > 0 ? HomeState.DISABLED : HomeState.IDLE) + " handler " + stateHandler + "    " + this);
            stateHandler.obtainMessage(0,
                    count > 0 ? HomeState.DISABLED : HomeState.IDLE).sendToTarget();
        }
        if (downloadService != null)
            downloadService.connect(this);
        StatService.scheduleMoodUpdates();
    }

    @Override
    protected void onStop() {
        TraceLog.trace(32, this);
        LocationService.startRelease(this);
        if (downloadService != null) {
            downloadService.disconnect(this);
        }
        super.onStop();
    }

    /**
     * Clears the overlays, then sends the text to the core with the current origin as its context,
     * so the reply attaches to the latest response.
     */
    public void onTextInput(CharSequence text) {
        hideFragmentStack();
        coreConnection.asBinder().sendInput(new PendingInput(origin, text));
        if (buttonsFragment != null)
            buttonsFragment.resetSelection();
        applyTheme(darkTheme);
    }

    /**
     * Does nothing when the wallet is already on top of the back stack, which keeps the toggle in
     * showFragment from closing it.
     */
    @Override
    public void onCurrencyClicked() {
        hideExtraButtons();
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count != 0) {
            String tag = getSupportFragmentManager().getBackStackEntryAt(count - 1)
                    .getName();
            if (tag.equals("TAG_WALLET_FRAGMENT"))
                return;
        }
        showFragment("TAG_WALLET_FRAGMENT");
        if (buttonsFragment != null)
            buttonsFragment.selectWallet();
    }

    @Override
    public void onContentReady() {
        // Refreshes the buttons and sets the settings theme to light.
        if (buttonsFragment != null)
            buttonsFragment.refresh();
        if (settingsFragment != null)
            settingsFragment.setDarkTheme(false);
    }

    @Override
    public void onGiftClicked() {
        // The gifts button is selected only when showGiftsFragment added or showed the fragment
        // again.
        boolean isFragmentStarted = showGiftsFragment();
        if (buttonsFragment != null && isFragmentStarted)
            buttonsFragment.selectButton("TAG_GIFTS_FRAGMENT");
    }

    /**
     * Closes the overlays. When the rollout gate is off, its value rises by 100; for example, 40
     * becomes 140. The character then plays the gift's animation, and a mood update runs with the
     * gift's awards.
     */
    @Override
    public void onGiftSelected(String alias, int awards) {
        if (buttonsFragment != null)
            buttonsFragment.resetSelection();
        hideFragmentStack();
        int balance = RolloutGate.getInstance().getValue();
        if (!RolloutGate.getInstance().isEnabled()) {
            RolloutGate.getInstance().setValue(balance + 100);
        }
        if (characterFragment != null) {
            updateHud();
            // The gift's clip was downloaded after the start's load: its group is added now.
            SelectionManager.getInstance().loadFiltered(ArtifactTable.queryByAlias(alias, 3), alias);
            characterFragment.playAnimation(alias, true);
        }
        new MoodUpdateTask(this).execute(awards);
    }

    /**
     * Connects the download service so a purchase can use it; onStart makes the same call.
     */
    @Override
    public void onPurchaseRequested() {
        if (downloadService != null) {
            downloadService.connect(this);
        }
    }

    /**
     * Shows the character and clears the overlays before entering tutorial mode, so the tutorial
     * starts on the bare character screen.
     */
    public void onTutorialRequested() {
        if (buttonsFragment != null)
            buttonsFragment.resetSelection();
        if (characterFragment != null)
            characterFragment.showCharacter();
        hideFragmentStack();
        setTutorialMode(true);
    }

    @Override
    public void onTransactionsLoaded() {
        updateHud();
    }

    /**
     * Unlike speak, this skips the preference and purchase checks and leaves the speaking and
     * screen-on flags as they are.
     */
    public void speakText(String text) {
        SpeechBinder binder = speechConnection.asBinder();
        if (binder != null) {
            binder.speak(text, null);
        }
    }

    /**
     * Stops speech, and clears the screen-on flag and the speaking field, only when a binder is
     * present.
     */
    public void stopSpeech() {
        SpeechBinder binder = speechConnection.asBinder();
        if (binder != null) {
            binder.speak(null, null);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            speaking = false;
        }
    }

    /**
     * Stores callbackTag as the action for the next outro frame. When a token is given, it submits
     * the redress events and keeps the returned id for logValue. It then resets the screen through
     * exitApp.
     */
    public void onLoginResult(String callbackTag, String token) {
        pendingAction = callbackTag;
        hasPendingAction = true;
        if (! TextUtils.isEmpty(token)) {
            pendingRequestId = MainCommands.submitList(ExperienceEventFactory.getRedressEvents(token), commandReceiver);
        }
        exitApp();
    }

    /**
     * Resets the button selection, clears the overlays, starts HomeLoadTask and refreshes the HUD.
     */
    public void exitApp() {
        if (buttonsFragment != null)
            buttonsFragment.resetSelection();
        hideFragmentStack();
        new HomeLoadTask(this).execute();
        updateHud();
    }

    /**
     * Closes the drawer, empties the back stack at once, hides the extra buttons and resumes the
     * character's animations. Because the pops are immediate, callers see an empty stack when this
     * returns.
     */
    void hideFragmentStack() {
        if (drawer.isOpened()) {
            drawer.close();
        }
        // pops every entry off the back stack
        while (getSupportFragmentManager().popBackStackImmediate()) {

        }
        if (characterFragment != null) {
            hideExtraButtons();
            characterFragment.resumeAnimations();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Wraps the response in a bubble with this activity as its update listener, then posts the
     * origin uri and the bubble to uiHandler as message 2048.
     */
    void createResponseBubble(Pair<Uri, Response> pair) {
        ResponseBubble bubble = ResponseBubble.create(this, pair.second);
        bubble.setUpdateListener(this);
        Message
                .obtain(uiHandler, 2048,
                        Pair.create(pair.first, bubble)).sendToTarget();
    }

    /**
     * Chooses an icon from the mask bits. The 0x60 test runs first, so a mask with 0x20 set, which
     * also matches 0x30, picks red. For example, 0x10 gives green and 0x01 gives the plain icon.
     * An animated drawable is started.
     */
    void setShortcutIcon(int count) {
        if (count == shortcutsMask) {
            return;
        }
        shortcutsMask = count;
        int res;
        if ((count & 0x60) != 0) {
            res = R.drawable.ic_ab_shortcuts_red;
        } else if ((count & 0x30) != 0) {
            res = R.drawable.ic_ab_shortcuts_green;
        } else {
            res = R.drawable.ic_ab_shortcuts;
        }
        Drawable icon = getResources().getDrawable(res);
        if (icon instanceof AnimationDrawable) {
            ((AnimationDrawable) icon).start();
        }
    }

    /**
     * Makes a synchronous call to the core binder. resetSettingsState guards it with hasBinder.
     */
    final void loadSearchResults() {
        setSettingsShortcuts(coreConnection.asBinder().getShortcuts(origin));
    }

    void setSettingsShortcuts(List<SearchResult> results) {
        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(
                "TAG_SETTINGS_FRAGMENT");
        if (settingsFragment != null) {
            settingsFragment.setShortcuts(results);
        }
    }

    /**
     * Stores the flag, then runs the refresh on the UI thread: at once when called from that
     * thread, and queued when called from another.
     */
    private void applyTheme(boolean isDark) {
        darkTheme = isDark;
        runOnUiThread(new HomeRefreshRunnable(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The conversation's bubble editor (request 1 of the fragment): the edited input is sent
        // again under its own uri, so it replaces what followed it.
        if ((requestCode & 0xffff) == 1 && resultCode == RESULT_OK && data != null) {
            PendingInput input = data.getParcelableExtra("mobi.dorvaza.intent.extra.PENDING_INPUT");
            coreConnection.asBinder().sendInput(input);
            return;
        }
        // Routes other results by request code: 1002 to the wallet fragment, 1003 to the shop, and
        // 9000 answers the Play Services dialog shown by checkPlayServices.
        switch(requestCode) {
            case 1002:
                android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_WALLET_FRAGMENT");
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 1003:
                fragment = getSupportFragmentManager().findFragmentByTag("TAG_SHOP_FRAGMENT");
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 9000:
                // Cancelling the dialog registers "none" as the push token; success retries the
                // GCM registration.
                if (resultCode == Activity.RESULT_CANCELED) {
                    ContactCommands.registerPushToken("none", null);
                }
                else if (resultCode == Activity.RESULT_OK) {
                    NotificationHelper.refreshGcmRegistration(AssistantApplication.getInstance(), false);
                }
                break;
            default:
                break;
        }
    }

    private void removeHandlerCallbacks(Handler handler) {
        if (handler != null) {
            // A null token clears every pending callback and message of the handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shortcuts are loaded again now when connected, or else once the dispatcher connects.
     */
    final void resetSettingsState() {
        if (coreConnection.hasBinder()) {
            loadSearchResults();
        } else {
            // The flag asks for the shortcuts to be loaded once the dispatcher connects.
            loadSearchResultsOnConnect = true;
        }
    }

    final boolean canShowGifts() {
        return !tutorialMode;
    }

    final void onLastUtteranceCompleted() {
        if (characterFragment != null) {
            characterFragment.stopTalking();
        }
    }

    @Override
    public void onShopReady() {
    }

    @Override
    public void onShopClosed() {
    }

    @Override
    public void onAliasSelected(String alias) {
    }

    @Override
    public void onItemUpdated(String alias, String productId) {
    }

    /**
     * Starting a purchase connects the download service through onPurchaseRequested.
     */
    @Override
    public void onPurchaseStarted() {
        onPurchaseRequested();
    }

    @Override
    public void onPurchaseFailed() {
    }

    @Override
    public void onPurchaseSucceeded() {
        updateHud();
    }

    /** A suit is dressed (the shop's result of requestTextC): Home takes it over as onLoginResult. */
    @Override
    public void onItemPurchased(String speech, String alias) {
        onLoginResult(speech, alias);
    }

    @Override
    public void onItemSelected(String extraJson) {
    }

    @Override
    public void onActionClick() {
    }

    @Override
    public void onActionItemSelected() {
    }

    @Override
    public void onInteractiveConnected() {
    }

    /**
     * A shortcut tapped in the drawer (its sample phrase) is sent as input.
     */
    @Override
    public void showTitle(CharSequence title) {
        onTextInput(title);
    }

    @Override
    public void onVoiceDisabled() {
        stopSpeech();
    }

    @Override
    public void logText(String text) {

    }

    @Override
    public void logError(String tag, AppException e) {

    }

    @Override
    public void logErrorText(String tag, AppException e) {

    }

    /**
     * Refreshes the HUD when the logged tag is the id of the request submitted in onLoginResult.
     * Other values are ignored.
     */
    @Override
    public void logValue(String tag, Object object) {
        if (TextUtils.equals(tag, pendingRequestId)) {
            updateHud();
        }
    }
}
