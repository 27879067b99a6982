// Stand-in for the Nuance Vocalizer TTS SDK's voice: not the real SDK (see VocalizerEngine).
package com.nuance.android.vocalizer;

public class VocalizerVoice {
    public final String name;

    VocalizerVoice(String name) {
        this.name = name;
    }
}
