// Stand-in for the TTS engine's data side (the maker's native synthesis behind its data organizers):
// no audio is made. A recorded text is "synthesized" on the engine's thread (here the main looper)
// into its UTF-8 bytes, handed to the SynthesizerParams and kept for the player to "play". This base
// is the embedded engine: it loads the two model files named in TtsDataHelper first, and fails with
// ENGINE_UN_INIT when they can't be read.
package com.didi.speechsynthesizer.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.didi.speechsynthesizer.SpeechSynthesizer;
import com.didi.speechsynthesizer.config.SynthesizerConfig;
import com.didi.speechsynthesizer.publicutility.SpeechError;

import java.nio.charset.StandardCharsets;

public class DataManager {

    protected final Context context;
    protected final SynthesizerConfig config;
    private final Handler engine = new Handler(Looper.getMainLooper());
    private SynthesizerParams params;
    private int session;
    private String text;
    private byte[] audio;
    private boolean failed;
    private boolean released;
    private String loadedTextModel;
    private String loadedSpeechModel;

    public DataManager(Context context, SynthesizerConfig config) {
        this.context = context;
        this.config = config;
    }

    public synchronized void setParams(SynthesizerParams params) {
        this.params = params;
    }

    /** Starts a new synthesis; what an earlier one left is dropped. (No start prompt tone is made.) */
    public synchronized void synthesize(boolean showStartPrompt) {
        session++;
        text = null;
        audio = null;
        failed = false;
        released = false;
    }

    /** The text of the current synthesis; it is synthesized on the engine's thread. */
    public void record(final String text, String domain) {
        final int current;
        final SynthesizerParams listener;
        synchronized (this) {
            this.text = text;
            current = session;
            listener = params;
        }
        engine.post(new Runnable() {
            @Override
            public void run() {
                synthesizeText(current, text, listener);
            }
        });
    }

    private void synthesizeText(int current, String text, SynthesizerParams listener) {
        int error = prepare();
        byte[] made = text.getBytes(StandardCharsets.UTF_8);
        synchronized (this) {
            if (current != session) {
                return;
            }
            if (error != 0) {
                failed = true;
            } else {
                audio = made;
            }
        }
        if (listener == null) {
            return;
        }
        SynthesisData data = new SynthesisData(text);
        if (error != 0) {
            listener.onSynthesizeError(data, error, SpeechError.errorDescription(error));
        } else {
            finish(listener, data, made);
        }
    }

    /** What the engine needs before it synthesizes: 0, or the error it reports. */
    protected int prepare() {
        return initEngine(false);
    }

    /** The embedded engine ends a synthesis by reporting code 0 after the audio. */
    protected void finish(SynthesizerParams listener, SynthesisData data, byte[] audio) {
        listener.onNewDataArrive(data, audio, false);
        listener.onSynthesizeError(data, SpeechSynthesizer.SYNTHESIZER_SUCCESS, null);
    }

    /** Loads the model files (again when forced or when they changed): 0 or ENGINE_UN_INIT. */
    public synchronized int initEngine(boolean force) {
        String textModel = TtsDataHelper.getTextModelFile();
        String speechModel = TtsDataHelper.getSpeechModelFile();
        if (!force && loadedTextModel != null && loadedTextModel.equals(textModel)
                && loadedSpeechModel.equals(speechModel)) {
            return 0;
        }
        loadedTextModel = null;
        loadedSpeechModel = null;
        if (EmbeddedSynthesizerEngine.checkModelMd5(textModel) != 0
                || EmbeddedSynthesizerEngine.checkModelMd5(speechModel) != 0) {
            return SpeechSynthesizer.ENGINE_UN_INIT;
        }
        loadedTextModel = textModel;
        loadedSpeechModel = speechModel;
        return 0;
    }

    /** Loads another speech model: its check's error, else initEngine's result. */
    public int refreshModel(String path) {
        int error = EmbeddedSynthesizerEngine.checkModelMd5(path);
        if (error != 0) {
            return error;
        }
        TtsDataHelper.setSpeechModelFile(path);
        return initEngine(true);
    }

    public synchronized void clear() {
        session++;
        text = null;
        audio = null;
    }

    public synchronized void markError(boolean error) {
        failed = error;
    }

    public synchronized void release() {
        clear();
        released = true;
        loadedTextModel = null;
        loadedSpeechModel = null;
    }

    public DataManager getDataSource() {
        return this;
    }

    // What the players read.

    public synchronized String getText() {
        return text;
    }

    /** The audio of the current synthesis, or null while it is under way, failed or dropped. */
    public synchronized byte[] getAudio() {
        return failed ? null : audio;
    }

    /** A text waits for its synthesis. */
    public synchronized boolean isPending() {
        return text != null && audio == null && !failed && !released;
    }

    public synchronized boolean isReleased() {
        return released;
    }
}
