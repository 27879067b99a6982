// Stand-in for the Nuance Vocalizer TTS SDK's audio settings: not the real SDK (see VocalizerEngine).
package com.nuance.android.vocalizer;

public class VocalizerAudioSettings {
}
