// Stand-in for the TTS engine's synthesis handle: the text one synthesis works on.
package com.didi.speechsynthesizer.data;

public final class SynthesisData {

    public final String text;

    SynthesisData(String text) {
        this.text = text;
    }
}
