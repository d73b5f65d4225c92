// Stand-in for the TTS engine's player event: which player a callback comes from.
package com.didi.speechsynthesizer.player;

public final class PlayerEvent {

    public final SpeechPlayer player;

    PlayerEvent(SpeechPlayer player) {
        this.player = player;
    }
}
