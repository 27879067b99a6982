// Stand-in for the Nuance Vocalizer TTS SDK's speech mark: not the real SDK (see VocalizerEngine).
// A mark names one word of the spoken text by its position and length.
package com.nuance.android.vocalizer;

public class VocalizerSpeechMark {
    public final int textPosition;
    public final int textLength;

    VocalizerSpeechMark(int textPosition, int textLength) {
        this.textPosition = textPosition;
        this.textLength = textLength;
    }
}
