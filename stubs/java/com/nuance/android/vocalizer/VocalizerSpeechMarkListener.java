// Stand-in for the Nuance Vocalizer TTS SDK's speech mark listener: not the real SDK (see VocalizerEngine).
package com.nuance.android.vocalizer;

public interface VocalizerSpeechMarkListener {
    void onSpeechMarkReceived(VocalizerSpeechMark mark);
}
