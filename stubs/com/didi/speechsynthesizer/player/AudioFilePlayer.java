// Stand-in for the online TTS engine's audio player: the SpeechPlayer stand-in over the online engine.
package com.didi.speechsynthesizer.player;

import android.content.Context;

import com.didi.speechsynthesizer.config.SynthesizerConfig;
import com.didi.speechsynthesizer.data.SpeechEngine;

public class AudioFilePlayer extends SpeechPlayer {

    public AudioFilePlayer(Context context, SpeechEngine engine, SynthesizerConfig config, PlayerCallback callback) {
        super(engine, callback);
    }
}
