// Stand-in for the TTS engine's synthesis handle, which its callbacks pass along (nothing reads it).
package com.didi.speechsynthesizer.data;

public final class SynthesisData {

    SynthesisData() {
    }
}
