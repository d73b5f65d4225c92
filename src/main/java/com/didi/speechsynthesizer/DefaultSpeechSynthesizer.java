/*
 * Provides one shared synthesizer that drives a SpeechEngine and a player. getInstance rebinds the
 * shared instance to the caller's context, text encoding and listener. synthesizeData builds the
 * engine when needed, hands it the parameters and starts synthesis, and setPlayerListener replaces
 * the player with one that reads from that same engine. releaseSynthesizer drops the engine so the
 * next synthesis builds a new one.
 */
package com.didi.speechsynthesizer;

import android.content.Context;

import com.didi.speechsynthesizer.data.SpeechEngine;
import com.didi.speechsynthesizer.data.SynthesizerParams;
import com.didi.speechsynthesizer.player.AudioFilePlayer;
import com.didi.speechsynthesizer.player.PlayerCallback;
import com.didi.speechsynthesizer.player.offline.OffLineSpeechPlayer;
import com.didi.speechsynthesizer.config.ModelFileConfig;
import com.didi.speechsynthesizer.publicutility.SpeechLogger;

public class DefaultSpeechSynthesizer extends SpeechSynthesizer {

    private DefaultSpeechSynthesizer() {

    }

    /**
     * Every call returns the same instance and overwrites its shared settings, so the last
     * caller's context, encoding and listener apply to all holders. A new context clears the
     * engine because the engine captured the old context, and the next synthesizeData rebuilds it.
     */
    public static DefaultSpeechSynthesizer getInstance(Context targetContext,
                                                       String textEncode, SpeechSynthesizerListener listener) {
        DefaultSpeechSynthesizer instance = SingletonHolder.INSTANCE;
        if (instance.context != targetContext) {
            instance.context = targetContext;
            instance.dataManager = null;
        }
        if (!instance.textEncode.equals(textEncode)) {
            instance.textEncode = textEncode;
        }
        if (instance.listener != listener) {
            instance.listener = listener;
        }
        return instance;
    }

    @Override
    public int initEngine() {
        // Non-forced initialisation; initEngineMode here does no work and reports 0.
        return this.initEngineMode(false);
    }

    @Override
    protected int initEngineMode(boolean isForced) {
        return 0;
    }

    @Override
    protected int getEngineType() {
        return SYNTHESIZER_SERVER;
    }

    @Override
    protected void synthesizeData(boolean showStartPrompt, SynthesizerParams synthesizerParams) {
        // Built on first use, or again after getInstance switched context or releaseSynthesizer
        // cleared it, using the context and config current at that moment.
        if (dataManager == null) {
            dataManager = new SpeechEngine(context, config);
        }
        // Parameters are set before synthesize so this request uses them.
        dataManager.setParams(synthesizerParams);
        dataManager.synthesize(showStartPrompt);
    }

    @Override
    protected void synthesizeDataWithListener(boolean showStartPrompt, SynthesizerParams synthesizerParams,
                                              SpeechSynthesizerListener listener) {
        // Replaces the shared listener, which then also applies to later requests, not only this
        // one.
        if (this.listener != listener) {
            this.listener = listener;
        }
        synthesizeData(showStartPrompt, synthesizerParams);
    }

    @Override
    protected void setPlayerListener(PlayerCallback listener) {
        startPlayer(listener);
    }


    private void startPlayer(PlayerCallback listener) {
        // Any previous player is released and a fresh one plays the current engine to the given
        // callback: in offline mode an OffLineSpeechPlayer is prepared, otherwise an
        // AudioFilePlayer starts with the current pause state.
        if (ModelFileConfig.isOfflineMode()) {
            SpeechLogger.logD("  init  OffLineSpeechPlayer ........" + ModelFileConfig.getMode());
            // The old player is released before its replacement is created, so its resources are
            // freed first.
            if (player != null) {
                player.release();
            }
            player = new OffLineSpeechPlayer(context, (SpeechEngine)dataManager, config, listener);
            player.prepare();
        } else {
            SpeechLogger.logD("  init  AudioFilePlayer ........" + ModelFileConfig.getMode());
            if (player != null) {
                player.release();
            }
            player = new AudioFilePlayer(context, (SpeechEngine)dataManager, config, listener);
            // Applied before start so the new player begins with the synthesizer's current pause
            // state.
            player.setPauseState(pauseState);
            player.start();
        }
        playerStarted = true;
    }

    @Override
    public void releaseSynthesizer() {
        // Only the engine is released; the player is left as it is, and the next synthesis builds
        // a new engine.
        if (dataManager != null) {
            dataManager.release();
            dataManager = null;
        }
    }

    @Override
    public int synthesizeDomainVoice(String text, String domain, SpeechSynthesizerListener listener) {
        // The domain argument is not used; the text goes to synthesizeAndSpeak with true as its
        // boolean argument.
        return this.synthesizeAndSpeak(text, true, listener);
    }

    @Override
    protected int applyRefreshModel(String modelDir) {
        // Reports 0 without using modelDir.
        return 0;
    }

    // lazily created singleton instance
    final static class SingletonHolder {
        final static DefaultSpeechSynthesizer INSTANCE = new DefaultSpeechSynthesizer();
    }

}
