// Stand-in for the embedded TTS engine's audio player: the SpeechPlayer stand-in over its data organizer.
package com.didi.speechsynthesizer.player;

import com.didi.speechsynthesizer.config.SynthesizerConfig;
import com.didi.speechsynthesizer.data.EmbeddedSpeechDataOrganizer;

public class EmbeddedSpeechPlayer extends SpeechPlayer {

    public EmbeddedSpeechPlayer(EmbeddedSpeechDataOrganizer organizer, SynthesizerConfig config, PlayerCallback callback) {
        super(organizer, callback);
    }
}
