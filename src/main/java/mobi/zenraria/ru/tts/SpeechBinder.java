/*
 * Binder handed out by SpeechService that owns a Vocalizer engine. speak posts the text and id to
 * a main-looper Handler. handleMessage speaks right away once voices are loaded, or else keeps the
 * latest request in pendingSpeech. The engine callbacks onStateChanged and onVoiceListChanged call
 * loadSelectedVoice, which loads the first voice and the resources named in
 * SpeechService.resourceTypes, applies the speech settings and replays pendingSpeech. Each
 * finished utterance is reported to the utterance listener, and shutdown unloads resources before
 * it stops and releases the engine.
 */
package mobi.zenraria.ru.tts;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Pair;

import com.nuance.android.vocalizer.VocalizerAudioOutputListener;
import com.nuance.android.vocalizer.VocalizerAudioSettings;
import com.nuance.android.vocalizer.VocalizerEngine;
import com.nuance.android.vocalizer.VocalizerEngineListener;
import com.nuance.android.vocalizer.VocalizerSpeechMark;
import com.nuance.android.vocalizer.VocalizerSpeechMarkListener;
import com.nuance.android.vocalizer.VocalizerVoice;

import java.util.HashMap;
import java.util.Map;

import mobi.zenraria.ru.util.TraceLog;

public class SpeechBinder 
	extends Binder 
	implements 
		Handler.Callback, 
		VocalizerAudioOutputListener,
		VocalizerEngineListener,
		VocalizerSpeechMarkListener
{
	/**
	 * Null until initEngine runs. shutdown and the volume setters check for null.
	 */
	private VocalizerEngine engine;
	
	final SpeechService service;
	
	/**
	 * Set by loadSelectedVoice whenever the voice list is non-null, even if the list is empty or
	 * the voice failed to load.
	 */
	private boolean voicesLoaded;

    private TextToSpeech.OnUtteranceCompletedListener utteranceListener;

    /**
     * Keeps only the most recent request made before voices load. Earlier ones are overwritten.
     */
    private Pair<CharSequence, String> pendingSpeech; 
    
    /**
     * Messages from speak are handled on the main thread, whatever thread called speak.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    
    /**
     * Maps each resource name to its engine handle. It only ever holds handles that isLoaded
     * accepts.
     */
    private HashMap<String, Long> resourceHandles = new HashMap<String, Long>();

	public SpeechBinder(SpeechService service)
	{
		this.service = service;
	}

	/**
	 * Registers this object for the engine's state, speech-mark and audio callbacks before
	 * initialize(). Voice loading is left to those callbacks.
	 */
	protected void initEngine() 
	{
		engine = new VocalizerEngine(service.getApplicationContext());
		engine.setListener(this);
		engine.setSpeechMarkListener(this);
		engine.setAudioOutputListener(this, false);
		engine.initialize();
	}
	
	public void setUtteranceListener(TextToSpeech.OnUtteranceCompletedListener listener)
	{
		this.utteranceListener = listener;
	}
	
	/**
	 * Once voices are loaded, a null text stops the engine instead of speaking.
	 */
	public void speak(CharSequence text, String speechId)
	{
		Message.obtain(handler, 0, Pair.create(text, speechId)).sendToTarget();
	}

	/**
	 * Resources are unloaded while the engine is still live, before stop and release.
	 */
	protected void shutdown() 
	{
        if(engine != null && engine.isInitialized())
        {
            unloadResources();
        	engine.stop();
        	engine.release();
        }
	}

	@Override
	public void onStateChanged(int state) 
	{
		switch(state)
		{
			// Only this state triggers voice loading. Every other state is ignored.
			case 2:
			{
				loadSelectedVoice();
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Loads the first available voice with its resources, then speaks any pending text
	 */
	public void loadSelectedVoice() 
	{
		// pick a voice from those available
		VocalizerVoice[] tmpVoiceList = engine.getVoiceList();
		
		// A null list leaves voicesLoaded false, so requests keep collecting in pendingSpeech.
		if(tmpVoiceList == null) 
			TraceLog.error(1048576, "loadSelectedVoice: no available voices.");
		else 
		{
			if(tmpVoiceList.length > 0) 
			{
				try 
				{
					// Resources and speech settings are applied only when loadVoice succeeds. A
					// failure or exception still marks voices loaded, and pending speech is still
					// replayed.
					if(engine.loadVoice(tmpVoiceList[0]))
					{
                        loadResources();
						// The volume comes from SpeechService.volume. Rate, pitch and wait factor
						// are fixed.
						engine.setSpeechVolume(service.volume);
						engine.setSpeechRate(100);
						engine.setSpeechPitch(120);
						engine.setSpeechWaitFactor(3);
					}
				} 
				catch (Exception e) 
				{
					TraceLog.error(1048576, "EXCEPTION WHILE TRYING TO LOAD VOICE: " + e);
				}
			}
			voicesLoaded = true;
			if(pendingSpeech != null)
			{
				// speak posts a new message instead of speaking here, so the text is spoken on the
				// handler's next turn, when voicesLoaded is already true.
				speak(pendingSpeech.first, pendingSpeech.second);
				pendingSpeech = null;
			}
		}
	}
	
	/**
	 * Changes only the engine's volume. resetVolume goes back to service.volume.
	 */
	public void setVolume(int volume)
	{
		if(engine != null)
			engine.setSpeechVolume(volume);
	}
	
	public void resetVolume()
	{
		if(engine != null)
			engine.setSpeechVolume(service.volume);
	}
	
	@Override
	public void onVoiceListChanged() 
	{
		loadSelectedVoice();
	}

	@Override
	public void onSpeakElementStarted(String id) 
	{
        TraceLog.debug(1048576, "SpeechService.SpeechBinder.onSpeakElementStarted(): %s", id);
	}

	@Override
	public void onAudioData(VocalizerAudioSettings audioSettings, short[] data) 
	{
	}

	@Override
	public void onSpeakElementCompleted(String id) 
	{
        TraceLog.debug(1048576, "SpeechService.SpeechBinder.onSpeakElementCompleted(): %s", id);
		// id is the speechId that handleMessage passed to engine.speak.
		if(utteranceListener != null)
			utteranceListener.onUtteranceCompleted(id);
	}

	@Override
	public void onSpeechMarkReceived(VocalizerSpeechMark mark) 
	{
	}

	@Override
	public boolean handleMessage(Message msg) 
	{
		// Only speak posts to this private handler, so obj is always the text and id pair.
		Pair<CharSequence, String> pair = (Pair<CharSequence, String>) msg.obj;
		CharSequence text = pair.first;
		String speechId = pair.second;
		if(voicesLoaded)
		{
			if(text != null)
				engine.speak(text.toString(), true, speechId);
			else
				engine.stop();
		}
		else
			pendingSpeech = pair;
		return true;
	}
	
	/**
	 * Runs after each successful loadVoice. Names that already hold a valid handle are skipped, so
	 * they are not loaded twice, and failed ones are tried again on the next call.
	 */
	private void loadResources()
	{	
        for(Map.Entry<String, ResourceType> entry : SpeechService.resourceTypes.entrySet()) 
        {
            Long handle = resourceHandles.get(entry.getKey());
            if(!isLoaded(handle)) {
	            try {
	                switch(entry.getValue()){
	                case USER_DICTIONARY:
	                	handle = engine.loadUserDictionary(entry.getKey());
	                	break;
	                case RULE_SET:
	                	handle = engine.loadRuleSet(entry.getKey());
	                	break;
	                default:
	                	break;
	                }
	            } 
	            catch (Exception e) 
	            {
	                // handle keeps its earlier null or -1 value, so the check below logs the name
	                // as not loaded.
	                TraceLog.error(1048576, "EXCEPTION WHILE TRYING TO LOAD VOICE RESOURCES: " + e);
	            }
	            
	            if(isLoaded(handle))
	            	resourceHandles.put(entry.getKey(), handle);
	            else 
	            	TraceLog.error(1048576, "Couldn't load voice resource: " + entry.getKey());
            }
        }
	}
	
	private void unloadResources()
	{
        for(Map.Entry<String, ResourceType> entry : SpeechService.resourceTypes.entrySet()) 
        {
        	Long handle = resourceHandles.get(entry.getKey());
            try 
            {
                // A handle stays in the map if unloadResource returns false. An exception for one
                // name does not stop the rest.
                if(isLoaded(handle) && engine.unloadResource(handle))
                	resourceHandles.remove(entry.getKey());
            } 
            catch (Exception e) 
            {
                TraceLog.error(1048576, "EXCEPTION WHILE TRYING TO UNLOAD VOICE RESOURCE " + entry.getKey() + ": " + e);
            }
        }
	}
	
	private boolean isLoaded(Long handle)
	{
		// Null is tested first because comparing with -1 unboxes the Long. A handle of -1 counts
		// as not loaded.
		return handle != null && handle != -1;
	}
}
