// Stand-in for the Nuance Vocalizer TTS engine: not the real SDK, and it makes no sound. On the main
// looper it reports what the engine reports: state 2 (initialized) shortly after initialize(), and
// for each text given to speak() the start of its element, a speech mark per word, then its end.
// It has one voice; a resource loads by name to a handle. stop() drops the speech not yet reported.
package com.nuance.android.vocalizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VocalizerEngine {
    private static final Pattern WORD = Pattern.compile("\\S+");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VocalizerVoice[] voices = {new VocalizerVoice("ru-RU")};
    private final Map<Long, String> resources = new HashMap<>();
    private VocalizerEngineListener listener;
    private VocalizerSpeechMarkListener speechMarkListener;
    private boolean initialized;
    private long lastHandle;

    public VocalizerEngine(Context context) {
    }

    public void setListener(VocalizerEngineListener listener) {
        this.listener = listener;
    }

    public void setSpeechMarkListener(VocalizerSpeechMarkListener listener) {
        this.speechMarkListener = listener;
    }

    public void setAudioOutputListener(VocalizerAudioOutputListener listener, boolean enabled) {
    }

    /** Reports state 2 on the main looper once its (made-up) voice data has loaded, 200 ms on. */
    public void initialize() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) {
                    listener.onStateChanged(2);
                }
            }
        }, 200);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public VocalizerVoice[] getVoiceList() {
        return initialized ? voices.clone() : null;
    }

    public boolean loadVoice(VocalizerVoice voice) {
        return initialized && voice == voices[0];
    }

    public void setSpeechVolume(int volume) {
    }

    public void setSpeechRate(int rate) {
    }

    public void setSpeechPitch(int pitch) {
    }

    public void setSpeechWaitFactor(int factor) {
    }

    public long loadUserDictionary(String name) {
        return loadResource(name);
    }

    public long loadRuleSet(String name) {
        return loadResource(name);
    }

    private long loadResource(String name) {
        if (!initialized || name == null) {
            return -1;
        }
        resources.put(++lastHandle, name);
        return lastHandle;
    }

    public boolean unloadResource(long handle) {
        return resources.remove(handle) != null;
    }

    /**
     * Queues the text (or, with queue false, replaces what is queued) and reports it on the main
     * looper.
     */
    public void speak(final String text, boolean queue, final String id) {
        if (!queue) {
            stop();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSpeakElementStarted(id);
                }
                Matcher words = WORD.matcher(text);
                while (words.find()) {
                    if (speechMarkListener != null) {
                        speechMarkListener.onSpeechMarkReceived(new VocalizerSpeechMark(words.start(), words.end() - words.start()));
                    }
                }
                if (listener != null) {
                    listener.onSpeakElementCompleted(id);
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
        resources.clear();
        initialized = false;
    }
}
