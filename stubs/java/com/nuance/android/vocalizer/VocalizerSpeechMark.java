// Stand-in for the Nuance Vocalizer TTS SDK's speech mark: not the real SDK (see VocalizerEngine).
// A mark is reported for each word of the spoken text.
package com.nuance.android.vocalizer;

public class VocalizerSpeechMark {
    VocalizerSpeechMark() {
    }
}
