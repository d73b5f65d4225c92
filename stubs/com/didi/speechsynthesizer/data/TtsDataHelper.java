// Stand-in for the TTS engine's model-file registry: the text and speech model files the embedded
// engine loads.
package com.didi.speechsynthesizer.data;

public final class TtsDataHelper {

    private static volatile String textModelFile;
    private static volatile String speechModelFile;

    private TtsDataHelper() {
    }

    public static void setTextModelFile(String path) {
        textModelFile = path;
    }

    public static void setSpeechModelFile(String path) {
        speechModelFile = path;
    }

    static String getTextModelFile() {
        return textModelFile;
    }

    static String getSpeechModelFile() {
        return speechModelFile;
    }
}
