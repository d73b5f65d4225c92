// Stand-in for the TTS engine's player event, which the player callbacks pass along (nothing reads it).
package com.didi.speechsynthesizer.player;

public final class PlayerEvent {

    PlayerEvent() {
    }
}
