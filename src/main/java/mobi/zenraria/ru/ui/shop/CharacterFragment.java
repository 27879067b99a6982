/*
 * Shows the animated character on a SurfaceView and steers it through tags added to the shared
 * SelectionManager and an AnimationPlayer it drives. moveRight, moveCenter, think, speak and
 * showWait post a delayed handler message whose what is the state type and whose obj is the state
 * name. Any earlier message of the same type still waiting is removed first. hideCharacter and
 * showCharacter instead set tags at once, between pausing and resuming the player. Clip starts and
 * frame changes come back through onStart and onFrameChange, which post progress runnables for
 * centre/right clips and forward to a weakly held CharacterListener. isSilenced, set by
 * hideCharacter, blocks the posted state changes until showCharacter or a frame with required tags
 * clears it.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.animation.AnimationPlayer;
import mobi.zenraria.ru.animation.FrameListener;
import mobi.zenraria.ru.animation.FrameSpec;
import mobi.zenraria.ru.animation.SelectionListener;
import mobi.zenraria.ru.animation.SelectionManager;
import mobi.zenraria.ru.util.AppUtils2;
import mobi.zenraria.ru.util.TraceLog;

public class CharacterFragment extends BaseFragment implements FrameListener, SelectionListener {

    SurfaceView characterView;
	/**
	 * Held weakly so this fragment does not keep the listener alive; each use checks for null.
	 */
	private WeakReference<CharacterListener> listenerRef;
	AnimationPlayer controller;
	private SelectionManager speechController;
	private TextView motivationText;
    TextView debugText;
	
	String currentMood;
    private boolean isRecording;
    private boolean isCentered = false;
    /**
     * Horizontal shift of the character view. It is non-zero only when the centre offset is
     * negative, and slideCharacter does nothing while it is 0.
     */
    int offsetX;
	boolean isSilenced;
    private Animation waveAnimation;
	
    /**
     * Receives the state messages posted by postState, keyed by type: 2 for the mood states and 3
     * for the position states.
     */
    private Handler handler = new MessageHandler(this);


    @Override
    public void onSelection(SelectionManager controller, FrameSpec spec) {
    }

    @Override
    public void onStart(FrameSpec spec) {
        // Recorded before the view check, so isAnimating reflects the latest clip even after
        // onDestroy has cleared characterView.
        currentSpec = spec;
        if (characterView != null) {
            TraceLog.trace(32, this);
            // Check if it is the start of the whole sequence
            if(spec.getStart().contains("center") && spec.getEnd().contains("right"))
                characterView.post(new ShowProgressRunnable(this));
            // check if it is the end of the sequence
            else if(spec.getStart().contains("right") && spec.getEnd().contains("center"))
                characterView.post(new HideProgressRunnable(this));

            CharacterListener listener = (listenerRef != null)? listenerRef.get() : null;

            if (listener != null) {
                listener.onStartAnimation(spec);
            }
        }
    }
    
    @Override
    public void onFrameChange(FrameSpec spec) {
        CharacterListener listener = (listenerRef != null)? listenerRef.get() : null;
        // remove mute if needed
        if(spec.hasRequiredTags())
            isSilenced = false;

        if (listener != null) {
            listener.onFrameChange(spec);
        }
    }

    /**
     * The listener is set only here. A fragment made with the public constructor has no listener,
     * and the null checks turn its callbacks into no-ops.
     */
    public static CharacterFragment newInstance(CharacterListener listener) {
        CharacterFragment f = new CharacterFragment();
        f.listenerRef = new WeakReference<CharacterListener>(listener);
        return f;
    }
    
    public void pauseAnimation() {
        if (controller != null)
            controller.pause();
    }
    
    public void resumeAnimation() {
        if(controller != null)
            controller.resume();
    }

	public CharacterFragment() {
		super();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    TraceLog.trace(32, this);
	    View content;
        content = inflater.inflate(R.layout.fragment_character, container, false);
        characterView = (SurfaceView)content.findViewById(R.id.character_view);
        motivationText = (TextView)content.findViewById(R.id.motivation_text);
        debugText = (TextView) content.findViewById(R.id.debug_text);

        // Apply size and position on the SurfaceView
        RelativeLayout.LayoutParams characterLayoutParams = (RelativeLayout.LayoutParams) characterView.getLayoutParams(); 
        
        // When the offset's x is negative, tablets shift by the full offset and also take its y as
        // top margin, while phones shift by half. Both the parent and the view take the
        // best-resolution size. Example: an offset of -200 on a phone gives leftMargin -100.
        int[] size = AppUtils2.getBestResolution();
        int[] position = AppUtils2.getCenterOffset();
        // need to center anim frame as it's larger than can be displayed
        if (position[0] < 0) {
            if(AssistantApplication.isTablet()) {
                offsetX = position[0];
                characterLayoutParams.topMargin = position[1];
            } else
                offsetX = position[0] / 2; // Overlapping
            // Change size on the parent layout
            ViewGroup.LayoutParams characterParentLayoutParams = content.getLayoutParams();
            characterParentLayoutParams.width = size[0];
            characterParentLayoutParams.height = size[1];

            // Set layout params for the character view
            characterLayoutParams.leftMargin = offsetX;
            characterLayoutParams.width = size[0];
            characterLayoutParams.height = size[1];
            characterView.setLayoutParams(characterLayoutParams);
        }

        waveAnimation = AnimationUtils.loadAnimation(AssistantApplication.getAppContext(), R.anim.wave_scale);
        waveAnimation.setFillAfter(true);

        return content;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	    // Created here, after the view exists and before onResume starts it; onPause and onResume
	    // use it without a null check.
	    controller = new AnimationPlayer(characterView, this);
	    speechController = SelectionManager.getInstance();
	}

    public void showText(String text) {
        // The tag and text change while the player is paused; it then resumes and redraws.
        // hideCharacter, showCharacter and setRecording use the same pause, change and resume
        // order.
        controller.pause();
        speechController.addTag(2, "empty", true);
        speechController.load(text);
        controller.resume();
        controller.requestRedraw();
    }

    /**
     * Slides character to the left.
     * @param slideLeft if true, slides character to the left
     */
    private void slideCharacter(boolean slideLeft) {
        // Acts only when the requested side differs from isCentered, on phones, and when offsetX
        // is non-zero. Example: isCentered false and slideLeft true starts a 300 ms
        // MarginAnimation and sets isCentered to true.
        if(slideLeft != isCentered && !(AssistantApplication.isTablet())
                && Math.abs(offsetX) > 0)
        {
            // start margin animation

            Animation marginAnimation = new MarginAnimation(this, slideLeft);
            marginAnimation.setFillAfter(true);
            marginAnimation.setDuration(300L);
            marginAnimation.setAnimationListener(new AnimationCallbacks(this));
            characterView.startAnimation(marginAnimation);
            isCentered = slideLeft;
        }
    }

    /**
     * Schedules state change one second from now.
     * @param type state type, used as the message id
     * @param state state which will be set
     */
    private void scheduleState(int type, String state) {
        postState(type, state, 1000);
    }

    private void postState(int type, String state, int postpone) {
        // Removing pending messages of the same type first means a newer request replaces one
        // still waiting, so only the last call within the delay takes effect.
        handler.removeMessages(type);
        Message msg = handler.obtainMessage(type);
        msg.obj = state;
        handler.sendMessageDelayed(msg, postpone);
    }

    /**
     * Move character to the right making it ready for the recording
     */
    public void moveRight() {
        // Position state (type 3), delayed one second, and ignored while recording or silenced.
        if(!isRecording && !isSilenced)
            scheduleState(3, "right");
    }

    /**
     * Move character back to center
     */
    public void moveCenter() {
        // Also skipped while the mood is "think", so a thinking character is not pulled back to
        // the centre.
        if (!TextUtils.equals(currentMood, "think") && !isRecording && !isSilenced)
            scheduleState(3, "center");
    }

    /**
     * Shows thinking state
     */
    public void think() {
        if (!isSilenced) {
            // Mood state (type 2) delayed three seconds; a speak or wait request before then
            // replaces it.
            postState(2, "think", 3000);
        }
    }

    /**
     * Selects speaking frames at first
     */
    public void speak() {
        if (!isSilenced) {
            // Zero delay but still posted through the handler, so it cancels any pending think or
            // wait of type 2.
            postState(2, "speak", 0);
        }
    }
    
    /** Shows or hides the progress view over the character (while it slides aside). */
    void setProgressVisible(boolean visible) {
        // Does nothing before the view exists or after it is gone.
        View progress = getView() != null ? getView().findViewById(R.id.progress) : null;
        if (progress != null) {
            progress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hide everything except progress bar on character view
     */
    public void hideCharacter() {
        if (controller != null) {
            // The silence flag set here makes moveRight, moveCenter, think, speak and showWait
            // ignore calls until it is cleared.
            isSilenced = true;
            // hide everything but progressbar
            controller.pause();
            speechController.addTag(2, "empty", true);
            speechController.addTag(3, "right", true);
            controller.resume();
            controller.requestNextFrame();
        }
    }

    public void showWait() {
        if (!isSilenced)
            scheduleState(2, "wait");

    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, which calls start on the same player.
        controller.pause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        controller.start();
    }
    
    @Override
    public void onDestroy() {
        if (controller != null) {
            // characterView is cleared after the player stops, so a later onStart skips its view
            // work.
            controller.stop();
        }
        characterView = null;
        super.onDestroy();
    }
    
    public boolean isCentered() {
        return isCentered;
    }

    public void playMessage(String message) {
        playAudio(message, false);
    }

    public void playAudio(String message, boolean sync) {
        // The sync flag is passed straight to the player's frame-set selection.
        controller.selectFrameSet(message, sync);
    }

    public void refreshDebugText() {
        if (debugText != null) {
            // Posted to the debug view, so the update runs on that view's thread.
            debugText.post(new StatusUpdater(this));
        }
    }

    /** The clip playing now (onStart). */
    private FrameSpec currentSpec;

    /** True while a reaction clip plays, which runs to its end without touches. */
    public boolean isAnimating() {
        // False before any clip has started.
        return currentSpec != null && currentSpec.isBlocking();
    }

    /**
     * Undoes hideCharacter: the character comes back to the centre and waits.
     */
    public void showCharacter() {
        if (controller != null) {
            // Clears the silence and sets the wait mood and centre position directly, undoing the
            // two tags hideCharacter sets.
            isSilenced = false;
            controller.pause();
            speechController.addTag(2, "wait", true);
            speechController.addTag(3, "center", true);
            controller.resume();
            controller.requestNextFrame();
        }
    }

    /** In the tutorial the motivation text over the character is hidden. */
    public void setTutorialMode(boolean tutorial) {
        // Null before onCreateView; calls made then have no effect.
        if (motivationText != null) {
            motivationText.setVisibility(tutorial ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * These methods from here to refresh are aliases that forward to the methods above without
     * adding any behaviour.
     */
    public void playAction(String group) {
        playMessage(group);
    }

    public void playTouch(String bodyPart) {
        playMessage(bodyPart);
    }

    public void playAnimation(String group, boolean runToEnd) {
        playAudio(group, runToEnd);
    }

    public void startTalking() {
        speak();
    }

    public void stopTalking() {
        showWait();
    }

    public void stopAnimations() {
        pauseAnimation();
    }

    public void resumeAnimations() {
        resumeAnimation();
    }

    public void refresh() {
        refreshDebugText();
    }

    public void setRecording(boolean recording) {
        // The player is nudged to pick a new frame before isRecording changes; moveRight and
        // moveCenter read the flag afterwards.
        controller.pause();
        controller.resume();
        controller.requestNextFrame();

        isRecording = recording;
    }
}
