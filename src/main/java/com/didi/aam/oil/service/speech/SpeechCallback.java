/*
 * Receives the outcome of one SpeechPlayer playback: completion, or failure with a message.
 */
package com.didi.aam.oil.service.speech;

public interface SpeechCallback {

    void onSpeechComplete();
    void onSpeechFailed(String message);
}
