/*
 * Binds the overlay to RecognitionService and acts as its recognition listener. Once connected it
 * registers itself and starts listening. Ready, speech-end and volume callbacks update the
 * activity's mic image and halo. Results and errors are sent to the game, to an app screen or to a
 * toast.
 */
package mobi.zenraria.ru.appwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.content.BinderServiceConnection;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.recognition.RecognitionBinder;
import mobi.zenraria.ru.recognition.RecognitionCallback;
import mobi.zenraria.ru.recognition.RecognitionService;
import mobi.zenraria.ru.util.ArtifactChecker;
import mobi.zenraria.ru.util.CheckResult;
import mobi.zenraria.ru.util.TraceLog;

class RecognitionServiceConnection extends BinderServiceConnection<RecognitionBinder> implements RecognitionCallback {
	final MicOverlayActivity activity;
	
    protected RecognitionServiceConnection(MicOverlayActivity activity) {
    	super(activity, RecognitionService.class, Context.BIND_AUTO_CREATE);
    	this.activity = activity;
    }
    
	@Override
	protected void onBinderConnected(RecognitionBinder binder) {
        // The activity may already be finishing when binding completes, for example after a failed
        // availability check; in that case it unbinds instead of listening.
        if (activity.isFinishing()) {
        	unbind(activity);
        } else {
        	binder.setListener(this);
        	binder.startListening();
        	TraceLog.debug(524288, "onInitBinder");
        }
	}

	@Override
	protected void onBinderDisconnected(RecognitionBinder binder) {
		// Clears the listener so the detached binder no longer calls into this activity.
		binder.setListener(null);
		TraceLog.debug(524288, "onResetBinder");
	}

	@Override
	public void onSpeechStart() {
		// Do nothing
	}

	@Override
	public void onSpeechEnd() {
		// Listening has stopped, so the halo is hidden and the button shows its not-listening
		// image.
		activity.micButton.setImageResource(activity.fromGame ? R.drawable.game_btn_voice_listen_end : R.drawable.mic_floating_not_ready_selector);
		activity.haloView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onReady() {
		activity.micButton.setImageResource(activity.fromGame ? R.drawable.game_btn_voice_listen_ready : R.drawable.mic_floating_listening_selector);
		activity.haloView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Chooses between the startup-screen intent and defaultIntent based on the artifact check. No
	 * user id, a null result, or status 1 or 2 all launch createWidgetIntent; any other status
	 * launches defaultIntent.
	 */
	private void launchResult(String query, Intent defaultIntent){
		String userId = SessionManager.getInstance().getUserId();
        CheckResult result = null;
		if (userId != null)
			result = ArtifactChecker.checkArtifacts(userId, 1, 0);
        if (result == null || result.getStatus() == 1 || result.getStatus() == 2){
    		Intent intent = activity.createWidgetIntent(query);
    		activity.startActivity(intent);
    	}else{
    		activity.startActivity(defaultIntent);
    	}
	}

	@Override
	public void onResult(String result) {
		unbind(activity);
		if (result != null) {
			if (activity.fromGame){
				// For game launches, the same intent is set as the activity result and broadcast,
				// with the text in the extra.
				Intent intent = new Intent("mobi.zenraria.ru.game.ACTION_RECOGNITION");
				intent.putExtra("mobi.zenraria.ru.intent.extra.EXTRA_TEXT", result);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.sendBroadcast(intent);
				activity.finish();
			}else{
				launchResult(result, activity.createProcessInputIntent(result));
			}
		} else {
			Toast.makeText(activity, R.string.appwidget_toast_no_match, Toast.LENGTH_SHORT).show();
			activity.finish();
			activity.overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onError(String errorMessage) {
		// Only launches other than the widget and game actions send the error message through
		// launchResult. Those two actions show the no-match toast and close instead, without
		// unbinding here.
		if(!"mobi.zenraria.ru.appwidget.ACTION_WIDGET".equals(activity.getIntent().getAction())&&!"mobi.zenraria.android.ru.appwidget.ACTION_GAME".equals(activity.getIntent().getAction()))
			launchResult(errorMessage, activity.createErrorIntent(errorMessage));
		else{
			Toast.makeText(activity, R.string.appwidget_toast_no_match, Toast.LENGTH_SHORT).show();
			activity.finish();
			activity.overridePendingTransition(0, 0);
		}
		
	}

	@Override
	public void onVolumeChanged(int volume) {
		// Volume maps directly onto the halo drawable's level, with animation.
		activity.haloDrawable.setLevelAnimated(volume, true);
	}
}
