// Stand-in for the embedded TTS engine's data organizer: the DataManager stand-in as it is.
package com.didi.speechsynthesizer.data;

import android.content.Context;

import com.didi.speechsynthesizer.config.SynthesizerConfig;

public class EmbeddedSpeechDataOrganizer extends DataManager {

    public EmbeddedSpeechDataOrganizer(Context context, SynthesizerConfig config) {
        super(context, config);
    }
}
