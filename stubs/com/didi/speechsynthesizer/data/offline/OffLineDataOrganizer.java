// Stand-in for the embedded TTS engine's offline-mode data organizer: the DataManager stand-in as it is.
package com.didi.speechsynthesizer.data.offline;

import android.content.Context;

import com.didi.speechsynthesizer.config.SynthesizerConfig;
import com.didi.speechsynthesizer.data.DataManager;

public class OffLineDataOrganizer extends DataManager {

    public OffLineDataOrganizer(Context context, SynthesizerConfig config) {
        super(context, config);
    }
}
