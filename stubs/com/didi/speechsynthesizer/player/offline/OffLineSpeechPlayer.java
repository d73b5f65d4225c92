// Stand-in for the TTS engines' offline-mode audio player: the SpeechPlayer stand-in over either
// engine's data.
package com.didi.speechsynthesizer.player.offline;

import android.content.Context;

import com.didi.speechsynthesizer.config.SynthesizerConfig;
import com.didi.speechsynthesizer.data.DataManager;
import com.didi.speechsynthesizer.data.SpeechEngine;
import com.didi.speechsynthesizer.player.PlayerCallback;
import com.didi.speechsynthesizer.player.SpeechPlayer;

public class OffLineSpeechPlayer extends SpeechPlayer {

    public OffLineSpeechPlayer(Context context, SpeechEngine engine, SynthesizerConfig config, PlayerCallback callback) {
        super(engine, callback);
    }

    public OffLineSpeechPlayer(DataManager source, SynthesizerConfig config, PlayerCallback callback) {
        super(source, callback);
    }
}
