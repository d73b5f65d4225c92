// Stand-in for the embedded TTS engine's native model check: a model file passes when it can be read
// and is not empty (the maker's own integrity check is in its native library).
package com.didi.speechsynthesizer.data;

import com.didi.speechsynthesizer.SpeechSynthesizer;

import java.io.File;

public final class EmbeddedSynthesizerEngine {

    private EmbeddedSynthesizerEngine() {
    }

    /** 0 when the model is usable, else {@link SpeechSynthesizer#SYNTHESIZER_ERROR_MD5}. */
    public static int checkModelMd5(String path) {
        if (path == null) {
            return SpeechSynthesizer.SYNTHESIZER_ERROR_MD5;
        }
        File file = new File(path);
        return file.isFile() && file.canRead() && file.length() > 0 ? 0 : SpeechSynthesizer.SYNTHESIZER_ERROR_MD5;
    }
}
