/*
 * Plays a full-screen dance video whose alias, part, metadata and versions arrive as intent
 * extras, and lets the user donate during playback. onCreate picks the tablet or phone layout from
 * the metadata and builds a DancePlayer that calls back onReady and onFinished. It also sets up
 * the click, touch and speech helpers. A donate tap caps the amount taken from the profile, sends
 * it through the shared commandReceiver, ducks the video, plays a coin sound and runs an
 * animation, and errors for that request return through logError. Pause, resume and destroy are
 * forwarded to the player, speech is bound only while the activity is resumed, and onStart and
 * onStop report the time spent on screen.
 */
package mobi.zenraria.ru.ui;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Random;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.analytics.AnalyticsEvent;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.content.BinderServiceConnection;
import mobi.zenraria.ru.controller.MainCommands;
import mobi.zenraria.ru.controller.SettingsCommands;
import mobi.zenraria.ru.dance.DanceData;
import mobi.zenraria.ru.dance.DancePlayer;
import mobi.zenraria.ru.dance.PlaybackListener;
import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.network.NetworkUtils;
import mobi.zenraria.ru.tts.SpeechBinder;
import mobi.zenraria.ru.ui.views.DanceVideoView;
import mobi.zenraria.ru.ui.views.DonateView;
import mobi.zenraria.ru.ui.views.ToastMessage;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.AppUtils2;
import mobi.zenraria.ru.util.DetachableCommandResultReceiver;
import mobi.zenraria.ru.util.ExperienceEventFactory;
import mobi.zenraria.ru.util.LogSink;
import mobi.zenraria.ru.util.TraceLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Dance activity.
 */
public class DanceActivity extends BaseActivity implements PlaybackListener, LogSink {

    /**
     * The Part.
     */
    private int part;
    /**
     * The Alias.
     */
    private String alias;
    /**
     * The Surface view.
     */
    private DanceVideoView videoView;
    /**
     * The Video presenter.
     */
    DancePlayer videoPresenter;
    /**
     * The Animation view.
     */
    ImageView animationView;
    private View gestureView;
    /**
     * The Donate view.
     */
    private DonateView donateView;
    private View closeButton;
    /**
     * The Command receiver.
     */
    protected DetachableCommandResultReceiver commandReceiver;
    /**
     * Chooses the donate text, by an index used in both text arrays.
     */
    private Random random = new Random();
    @SuppressWarnings("deprecation")
    private SoundPool soundPool;
    private int coinSoundId;
    /**
     * Holds the onStart time in milliseconds until onStop overwrites it with the elapsed time it
     * reports.
     */
    private long startTime;
    /**
     * The Back pressed.
     */
    boolean backPressed;
    /**
     * Id of the latest donate request; logError reacts only to errors carrying this id.
     */
    private String donateRequestId;
    /**
     * Parallel arrays: one random index picks both the shown text and its speech version, so the
     * speech array needs at least as many entries as the shown one.
     */
    private String[] donateTexts;
    private String[] donateTextsTts;
    /**
     * True when the metadata marks the current best resolution as landscape; it selects the tablet
     * layout, rotates the donate view and makes network errors show as a system Toast instead of a
     * ToastMessage.
     */
    private boolean tablet;
    private BinderServiceConnection<SpeechBinder> speechConnection;


    /**
     * The Gesture detector.
     */
    final GestureDetector gestureDetector = new GestureDetector(new DanceGestureListener(this));

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Locked to landscape before the content view is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final String meta = getIntent().getStringExtra("mobi.zenraria.ru.ui.dance.PARAM_META_DATA");
        // The layout depends on the metadata, not on the device's screen size.
        tablet = isLandscape(meta);
        if (tablet) {
            setContentView(R.layout.activity_dance_tablet);
        } else {
            setContentView(R.layout.activity_dance);
        }

        // Part 0 when the extra is absent; it is passed to startDance once the player reports
        // ready.
        part = getIntent().getIntExtra("mobi.zenraria.ru.ui.dance.PARAM_PART", 0);
        alias = getIntent().getStringExtra("mobi.zenraria.ru.ui.dance.PARAM_ALIAS");
        String videoVersion = getIntent().getStringExtra("mobi.zenraria.ru.ui.dance.PARAM_VIDEO_VERSION");
        String audioVersion = getIntent().getStringExtra("mobi.zenraria.ru.ui.dance.PARAM_AUDIO_VERSION");

        final Window window = getWindow();
        if (window != null) {
            // On Honeycomb and later the status bar is also hidden through the window's system UI
            // visibility; the fullscreen flags are applied on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                final WindowManager.LayoutParams params = window.getAttributes();
                params.systemUiVisibility = View.STATUS_BAR_HIDDEN;
                window.setAttributes(params);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        videoView = (DanceVideoView) findViewById(R.id.surface_view);
        gestureView = findViewById(R.id.gesture);
        gestureView.setOnTouchListener(new DanceTouchListener(this));
        // The player gets this activity as its PlaybackListener, so it is the player that triggers
        // onReady and onFinished below.
        videoPresenter = new DancePlayer(videoView, new DanceData(alias, meta, videoVersion, audioVersion), this);

        // One stream on the music channel; the coin sound is loaded once here and replayed on each
        // donation.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        coinSoundId = soundPool.load(this, R.raw.coins, 1);
        donateTexts = getResources().getStringArray(R.array.donate_text_array);
        donateTextsTts = getResources().getStringArray(R.array.donate_text_array_tts);

        donateView = (DonateView) findViewById(R.id.btn_money);
        donateView.setRotate(tablet);
        donateView.setOnClickListener(new DanceActionListener(this));
        // speechConnection is still null at this point, so speak returns false and the first text
        // is only shown, not spoken.
        pickRandomDonateText();

        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new DanceCancelListener(this));

        animationView = (ImageView) findViewById(R.id.btn_animation);

        commandReceiver = new DetachableCommandResultReceiver(new Handler());
        commandReceiver.attachCallback(this);

        speechConnection = new DanceSpeechConnection(this);
    }

    /**
     * Pick random donate text.
     */
    final void pickRandomDonateText() {
        // Random.nextInt throws on a bound of zero, so the text array must not be empty.
        int idx = random.nextInt(donateTexts.length);
        donateView.setText(donateTexts[idx]);
        speak(donateTextsTts[idx], donateTextsTts[idx]);
    }

    /**
     * Donate.
     */
    final void donate() {
        // The profile priority is the amount to donate, capped at 10: 25 sends 10, 3 sends 3, and
        // 0 hides the donate button instead of sending anything.
        int balance = ProfileTable.getProfile().getPriority();
        if (balance >= 10) {
            balance = 10;
        }
        if (balance != 0) {
            // With no network nothing is sent, and the error is shown in the style that matches
            // the layout.
            if (!NetworkUtils.isNetworkAvailable()) {
                if (tablet) {
                    Toast.makeText(this, R.string.bubble_error_network, Toast.LENGTH_SHORT).show();
                } else {
                    ToastMessage.showText(this, R.string.bubble_error_network);
                }
            } else {
                // The id is kept so that logError can recognise this request's failure.
                donateRequestId = SettingsCommands.requestIntText(balance, "donate", commandReceiver);
                videoPresenter.duck();
                soundPool.stop(coinSoundId);
                soundPool.play(coinSoundId, 0.5f, 0.5f, 1, 0, 1f);
                runOnUiThread(new DanceAnimationRunnable(this));
            }
        } else {
            donateView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commandReceiver != null) {
            commandReceiver.detach();
        }
        videoPresenter.stop();
    }

    @Override
    public void onReady() {
        // Starts at the part given in the intent and records a play event.
        videoPresenter.startDance(part);
        AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("dances", "play"));
    }

    @Override
    public void onFinished() {
        // backPressed is set by onBackPressed, so the dance events are submitted only when the
        // player finishes without a back press.
        if (!backPressed) {
            // No receiver: finish() detaches commandReceiver, which would cancel the submit.
            MainCommands.submitList(ExperienceEventFactory.getDanceEvents(alias), null);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bind and the resume pair with the pause and unbind in onPause.
        speechConnection.bind(this);
        videoPresenter.resume();
    }

    @SuppressWarnings("unused")
    @Override
    public void logText(String message) {
        // current implementation does not save log messages
    }

    @Override
    public void logError(String requestId, AppException ex) {
        if (TextUtils.equals(requestId, donateRequestId)) {
            // NOT_ENOUGH_MONEY hides the donate button; BANNED is checked before the network type,
            // and any other error is ignored.
            if ("NOT_ENOUGH_MONEY".equals(ex.getErrorName())) {
                donateView.setVisibility(View.GONE);
            } else if ("BANNED".equals(ex.getErrorName())) {
                showBannedDialog();
            } else if (1 == ex.getType()) {
                if (tablet) {
                    Toast.makeText(this, R.string.bubble_error_network, Toast.LENGTH_SHORT).show();
                } else {
                    ToastMessage.showText(this, R.string.bubble_error_network);
                }
            }
        }
    }

    @Override
    public void logErrorText(String requestId, AppException ex) {
        showErrorDialog();
    }

    @Override
    public void logValue(String requestId, Object value) {
        // Every successful result counts as a donation whatever its id; the donate request is the
        // only one this activity sends with commandReceiver.
        AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("dances", "donate"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Turns the start time into elapsed milliseconds: a start at 1000 and a stop at 6000
        // report 5000; the next onStart sets the field afresh.
        startTime = System.currentTimeMillis() - startTime;
        AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("feature", "open", "dances", startTime));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed, which starts finishing the activity; onFinished checks it
        // and skips the event submission.
        backPressed = true;
        AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("dances", "\u0441ancel"));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();
        videoPresenter.pause();
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
        // Passes null text to the speech binder before unbinding, which happens only while the
        // connection is bound and holds a binder.
        speak(null, null);
        speechConnection.unbind(this);
    }

    private boolean speak(CharSequence text, String ttsText) {
        boolean isSpeaking = false;
        // A bound connection without a binder only logs a warning; the return value tells whether
        // the text was handed to the binder.
        if (speechConnection != null && speechConnection.isBound()) {
            if (!speechConnection.hasBinder()) {
                TraceLog.warning(1048576, "Cannot speak");
            } else {
                // The volume is set to 70 before each utterance.
                speechConnection.asBinder().setVolume(70);
                speechConnection.asBinder().speak(text, ttsText);
                isSpeaking = true;
            }
        }
        return isSpeaking;
    }

    private boolean isLandscape(String meta) {
        try {
            // Builds a key such as "r1280x720" from the best resolution and looks for it among the
            // names in the metadata's "orientations" object.
            final int[] sizes = AppUtils2.getBestResolution();
            String resName = String.format("r%dx%d", sizes[0], sizes[1]);
            JSONObject orientations = new JSONObject(meta).getJSONObject("orientations");
            JSONArray resolutions = orientations.names();
            for (int i = 0; i < resolutions.length(); i++) {
                final String resolution = resolutions.getString(i);
                if (resName.equals(resolution)) {
                    // True only when the matching value is "landscape"; a JSON error, a missing
                    // "orientations" object or no matching key all give false.
                    return orientations.getString(resolution).equals("landscape");
                }
            }
        } catch (JSONException ignored) {
        }
        return false;
    }
}
