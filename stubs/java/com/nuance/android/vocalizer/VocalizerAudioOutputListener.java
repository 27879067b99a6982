// Stand-in for the Nuance Vocalizer TTS SDK's audio output listener: not the real SDK (see
// VocalizerEngine, which makes no audio).
package com.nuance.android.vocalizer;

public interface VocalizerAudioOutputListener {
    void onAudioData(VocalizerAudioSettings settings, short[] data);
}
