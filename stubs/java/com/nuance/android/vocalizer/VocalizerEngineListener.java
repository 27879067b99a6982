// Stand-in for the Nuance Vocalizer TTS SDK's engine listener: not the real SDK (see VocalizerEngine).
package com.nuance.android.vocalizer;

public interface VocalizerEngineListener {
    void onStateChanged(int state);

    void onVoiceListChanged();

    void onSpeakElementStarted(String id);

    void onSpeakElementCompleted(String id);
}
