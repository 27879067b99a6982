/*
 * Shows a small floating microphone window centred over the view that launched it, and runs one
 * speech recognition round. onCreate sizes and places the window, then binds
 * RecognitionServiceConnection and starts RecognitionCheckTask. The connection starts listening
 * and drives the UI through the package-private micButton, haloView, haloDrawable and fromGame
 * fields. The check task closes the activity if no recognizer service exists. The activity
 * finishes itself when paused, so each launch is one short session.
 */
package mobi.zenraria.ru.appwidget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.analytics.AnalyticsEvent;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.content.BinderServiceConnection;
import mobi.zenraria.ru.progress.MicHaloDrawable;
import mobi.zenraria.ru.recognition.RecognitionBinder;
import mobi.zenraria.ru.ui.IntentFactory;
import mobi.dorvaza.util.UriFactory;

public class MicOverlayActivity extends Activity implements View.OnClickListener {
	private BinderServiceConnection<RecognitionBinder> recognitionConnection;
	ImageView micButton;
	ImageView haloView;
	MicHaloDrawable haloDrawable;
	/**
	 * True only for the game action; it selects game sizes and drawables here and in the
	 * connection's callbacks, and it selects the game result path.
	 */
	boolean fromGame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appwidget_ac_mic_overlay);

		final Intent intent = getIntent();
		
		fromGame = "mobi.zenraria.android.ru.appwidget.ACTION_GAME".equals(intent.getAction());
		
		final Rect sourceBounds = computeSourceBounds(intent);
		final int boundsWidth = sourceBounds.width();
		final int boundsHeight = sourceBounds.height();
		
		int minSize = getResources().getDimensionPixelSize(fromGame ? R.dimen.game_mic_halo_size_min : R.dimen.mic_floating_size_min);
		int maxSize = getResources().getDimensionPixelSize(fromGame ? R.dimen.game_mic_halo_size_max : R.dimen.mic_floating_size_max);
		int haloColor = getResources().getColor(R.color.mic_floating_halo);
		int haloAnimDuration = getResources().getInteger(R.integer.duration_mic_floating_halo);
		haloDrawable = new MicHaloDrawable(minSize, maxSize, haloColor, haloAnimDuration);
		
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Centres the maxSize square window on the source bounds. For example, left 100, width 200
        // and maxSize 150 give x = 100 + 25 = 125. When the bounds are smaller than maxSize the
        // offset goes negative, which FLAG_LAYOUT_NO_LIMITS allows past the screen edge.
        windowParams.x = sourceBounds.left + ((boundsWidth - maxSize) / 2);
        windowParams.y = sourceBounds.top + ((boundsHeight - maxSize) / 2);
        windowParams.width = maxSize;
        windowParams.height = maxSize;

        micButton = (ImageView) findViewById(R.id.appwidget_mic);
        
        // Only widget launches shrink the button to the minimum floating size; other actions keep
        // the layout's size.
        if ("mobi.zenraria.ru.appwidget.ACTION_WIDGET".equals(intent.getAction())){
        	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) micButton.getLayoutParams();
        	int size = getResources().getDimensionPixelSize(R.dimen.mic_floating_size_min);
        	params.height = size;
        	params.width = size;
        	micButton.setLayoutParams(params);
        }

        if (fromGame){
        	micButton.setImageResource(R.drawable.game_btn_voice_selector);
        }else{
        	micButton.setImageResource(R.drawable.mic_floating_not_ready_selector);
        }

        micButton.setOnClickListener(this);
        
        haloView = (ImageView) findViewById(R.id.mic_halo);
        haloView.setImageDrawable(haloDrawable);
        haloView.setOnClickListener(this);

		recognitionConnection = new RecognitionServiceConnection(this);
		recognitionConnection.bind(this);
		
		// Runs alongside the binding; if no service is found it shows a toast and finishes.
		new RecognitionCheckTask(this).execute();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Any pause ends the overlay; the zero transition removes the exit animation.
		if (!isFinishing()) {
			finish();
			overridePendingTransition(0, 0);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mic_halo:
			AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("microphone", "result", "user_\u0441anceled"));
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.appwidget_mic:
			// The button is disabled first so further taps do nothing. The stop call is skipped
			// when the binder is not yet connected or the activity is closing, and the button
			// still stays disabled.
			micButton.setEnabled(false);
			if (recognitionConnection.hasBinder() && !isFinishing()) {
				recognitionConnection.asBinder().stopListening();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds while bound, whether or not the connection has reached onServiceConnected.
		if (recognitionConnection != null && recognitionConnection.isBound()) {
			recognitionConnection.unbind(this);
		}

		super.onDestroy();
	}

	/**
	 * Builds the home-screen intent that carries the recognized text as a URI. The extra is true
	 * only for widget launches and false for the game or other actions.
	 */
	protected Intent createProcessInputIntent(CharSequence input) {
        final Intent intent = IntentFactory.createHomeIntent();
        intent.setAction("mobi.dorvaza.intent.action.PROCESS_INPUT");
        intent.setData(UriFactory.createUri(input));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("mobi.zenraria.ru.ui.EXTRA_FROM_WIDGET", "mobi.zenraria.ru.appwidget.ACTION_WIDGET".equals(getIntent().getAction()));
        return intent;
    }

    protected Intent createErrorIntent(CharSequence input) {
        final Intent intent = IntentFactory.createHomeIntent();
        intent.setAction("mobi.zenraria.ru.ui.ACTION_PROCESS_ERROR");
        intent.setData(UriFactory.createUri(input));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
    
    /**
     * Targets the startup screen instead of home. setFlags replaces any flags with SINGLE_TOP
     * alone, so NEW_TASK is not set.
     */
    protected Intent createWidgetIntent(CharSequence input){
    	final Intent intent = IntentFactory.createStartupIntent();
        intent.setAction("mobi.dorvaza.intent.action.PROCESS_INPUT");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("mobi.zenraria.ru.ui.EXTRA_FROM_WIDGET", "mobi.zenraria.ru.appwidget.ACTION_WIDGET".equals(getIntent().getAction()));
        intent.setData(UriFactory.createUri(input));
        
        return intent;
    }

	private Rect computeSourceBounds(Intent intent) {
        Rect sourceBounds = intent.getSourceBounds();

        // With no launch bounds, it uses a width-sized square at the bottom of the display. For
        // example, 1080x1920 gives Rect(0, 840, 1080, 1920). When width exceeds height the top is
        // clamped to 0 and the whole screen is used.
        if (sourceBounds == null) {
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int height = metrics.heightPixels;
            final int width = metrics.widthPixels;
            final int bottom = Math.max(0, height - width);
            sourceBounds = new Rect(0, bottom, width, height);
        } else {
            Point extraBoundsOffset = intent.getParcelableExtra("mobi.zenraria.ru.intent.extra.SOURCE_BOUNDS_OFFSET");
            if (extraBoundsOffset != null) {
                sourceBounds = new Rect(sourceBounds);
                sourceBounds.offset(extraBoundsOffset.x, extraBoundsOffset.y);
            }
        }

        return sourceBounds; 
	}
	
	private long startTimeMillis;
	@Override
	protected void onStart() {
	    super.onStart();
	    startTimeMillis = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    // Turns the stored start time into the visible duration. For example, starting at 1000 and
	    // stopping at 4500 sends 3500 ms; the next onStart resets it.
	    startTimeMillis = System.currentTimeMillis() - startTimeMillis;
	    AnalyticsTracker.getInstance().trackEvent(
	            new AnalyticsEvent("feature", "open", "microphone", startTimeMillis));
	}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // Logged after super, which finishes the activity, with the same cancel event as a halo
	    // tap.
	    AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("microphone", "result", "user_\u0441anceled"));
	 }
}
