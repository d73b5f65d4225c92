package com.didi.speechsynthesizer.config;

import android.os.Bundle;

import com.didi.speechsynthesizer.SpeechSynthesizer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters a synthesizer was given, checked as they come in, and read by its engine and
 * player. One set serves every engine; the server engine gets speed and volume already rescaled.
 */
public class SynthesizerConfig {

    private static final List<String> LANGUAGES = Arrays.asList(SpeechSynthesizer.LANGUAGE_ZH,
            SpeechSynthesizer.LANGUAGE_EN, SpeechSynthesizer.LANGUAGE_CAT, SpeechSynthesizer.LANGUAGE_TW);
    private static final List<String> ENCODINGS = Arrays.asList(SpeechSynthesizer.TEXT_ENCODE_GBK,
            SpeechSynthesizer.TEXT_ENCODE_BIG5, SpeechSynthesizer.TEXT_ENCODE_UTF8);

    /** Extra parameters of the current synthesis, or null. */
    public Bundle bundle;

    private final Map<String, String> params = new HashMap<>();

    /**
     * @return 0, {@link SpeechSynthesizer#PARAM_KEY_INVALID} for a key no engine takes, or
     * {@link SpeechSynthesizer#PARAM_VALUE_INVALID} for a value the key can't take (nothing is kept then)
     */
    public synchronized int applyParam(int engineType, String key, String value) {
        if (key == null) {
            return SpeechSynthesizer.PARAM_KEY_INVALID;
        }
        if (value == null || value.isEmpty()) {
            return SpeechSynthesizer.PARAM_VALUE_INVALID;
        }
        switch (key) {
            case SpeechSynthesizer.SPEAK_SPEED:
            case SpeechSynthesizer.SPEAK_VOLUME:
            case SpeechSynthesizer.PARAM_SPEAKER:
            case SpeechSynthesizer.PARAM_AUDIO_RATE:
            case SpeechSynthesizer.AUDIO_SAMPLE_RATE:
                if (!isNonNegativeInt(value)) {
                    return SpeechSynthesizer.PARAM_VALUE_INVALID;
                }
                break;
            case SpeechSynthesizer.PARAM_LANGUAGE:
                if (!LANGUAGES.contains(value)) {
                    return SpeechSynthesizer.PARAM_VALUE_INVALID;
                }
                break;
            case SpeechSynthesizer.PARAM_TEXT_ENCODE:
                if (!ENCODINGS.contains(value)) {
                    return SpeechSynthesizer.PARAM_VALUE_INVALID;
                }
                break;
            case SpeechSynthesizer.PARAM_PRODUCT_ID:
            case SpeechSynthesizer.PARAM_AUDIO_ENCODE:
                break;
            default:
                if (!key.equals(SpeechSynthesizer.TTS_TEXT_MODEL_FILE) && !key.equals(SpeechSynthesizer.TTS_SPEECH_MODEL_FILE)) {
                    return SpeechSynthesizer.PARAM_KEY_INVALID;
                }
        }
        params.put(key, value);
        return 0;
    }

    public synchronized String get(String key) {
        return params.get(key);
    }

    private static boolean isNonNegativeInt(String value) {
        try {
            return Integer.parseInt(value) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
