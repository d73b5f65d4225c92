// Stand-in for the TTS engine's synthesis callback: the audio made for a text, and how synthesis ended.
package com.didi.speechsynthesizer.data;

public interface SynthesizerParams {

    void onSynthesisEvent(SynthesisData data, int event);

    void onNewDataArrive(SynthesisData data, byte[] newData, boolean isLastData);

    void onSynthesizeError(SynthesisData data, int error, String description);
}
