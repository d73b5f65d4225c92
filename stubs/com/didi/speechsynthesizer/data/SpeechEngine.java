// Stand-in for the TTS SDK's online engine (a client of the maker's synthesis server): no request is
// sent. Like the server it needs a connected network, and fails with SYNTHESIZER_ERROR_NETWORK_DISCONNECTED
// without one; otherwise it "synthesizes" as DataManager does and marks the audio as the last.
package com.didi.speechsynthesizer.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.didi.speechsynthesizer.SpeechSynthesizer;
import com.didi.speechsynthesizer.config.SynthesizerConfig;

public class SpeechEngine extends DataManager {

    public SpeechEngine(Context context, SynthesizerConfig config) {
        super(context, config);
    }

    @Override
    protected int prepare() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected() ? 0 : SpeechSynthesizer.SYNTHESIZER_ERROR_NETWORK_DISCONNECTED;
    }

    @Override
    protected void finish(SynthesizerParams listener, SynthesisData data, byte[] audio) {
        listener.onNewDataArrive(data, audio, true);
    }
}
