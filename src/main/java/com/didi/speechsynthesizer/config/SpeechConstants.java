package com.didi.speechsynthesizer.config;

/**
 * The SDK's fixed names: the engine's model files as the app ships them in its assets.
 */
public final class SpeechConstants {

    public static final String TTS_SPEECH_MODLE = "speech_chn_didi.dat";
    public static final String TTS_TEXT_MODLE = "text_hts_didi.dat";

    private SpeechConstants() {
    }

    /**
     * Runs for each new synthesizer: the remote model-file settings are read again, so a synthesizer
     * made after a toggle changed uses the new ones.
     */
    public static void init() {
        ModelFileConfig.getInstance().reload();
    }
}
