/*
 * Speaks text tasks through a lazily created speech synthesizer and reports the result to a
 * SpeechCallback. play checks the task, runs initSynthesizer, cancels earlier playback, records
 * the task id and starts synthesis. A fresh listener adapter carries each call's callback. The
 * adapter turns finish and error events into onSpeechComplete and onSpeechFailed. Only
 * TextSpeechTask instances are played.
 */
package com.didi.aam.oil.service.speech;

import android.content.Context;
import android.text.TextUtils;

import com.didi.aam.common.log.Logger;
import com.didi.speechsynthesizer.SpeechSynthesizer;
import com.didi.speechsynthesizer.SpeechSynthesizerListener;
import com.didi.speechsynthesizer.config.SpeechConstants;
import com.didi.speechsynthesizer.publicutility.SpeechError;
import com.didi.speechsynthesizer.publicutility.Utils;

public class SpeechPlayer {


    private Context context;
    /**
     * Set when a text task starts and never cleared. After the first playback, every later text
     * play cancels the synthesizer first.
     */
    private String currentTaskId;
    private SpeechSynthesizer synthesizer;//语音合成器

    public SpeechPlayer(Context context) {
        this.context = context;
    }

    /**
     * The engine is built and configured only while synthesizer is null, so each play after the
     * first costs only a null check.
     */
    public void initSynthesizer() {
        if (synthesizer != null) {
            return;
        }
        synthesizer = SpeechSynthesizer.newInstance(SpeechSynthesizer.SYNTHESIZER_RESERVE, context, null);

        synthesizer.setParam(SpeechSynthesizer.SPEAK_VOLUME, "200"); // set volume
        synthesizer.setParam(SpeechSynthesizer.SPEAK_SPEED, "120"); // 设置语速
        // The speech and text model files are read from app assets with the synthesizer's utility
        // and set as parameters before initEngine is called.
        String speechModelFile = Utils.AssetsFileToString(context, SpeechConstants.TTS_SPEECH_MODLE);
        synthesizer.setParam(SpeechSynthesizer.TTS_SPEECH_MODEL_FILE, speechModelFile);
        String textModelFile = Utils.AssetsFileToString(context, SpeechConstants.TTS_TEXT_MODLE);
        synthesizer.setParam(SpeechSynthesizer.TTS_TEXT_MODEL_FILE, textModelFile);
        synthesizer.initEngine();
    }


    public void play(SpeechTask task, final SpeechCallback callback) {
        // A null task or empty task id is reported through onSpeechFailed when a callback exists,
        // and nothing else happens. A null callback is accepted throughout.
        if (task == null || TextUtils.isEmpty(task.getTaskId())) {
            if (callback != null)
                callback.onSpeechFailed(" 播放数据不能为空，或者播放任务id不能为空");
            return;
        }
        initSynthesizer();
        if(task instanceof TextSpeechTask) {
            TextSpeechTask textSpeechTask = (TextSpeechTask) task;
            if(TextUtils.isEmpty(textSpeechTask.getText())){
                if(callback != null)
                    callback.onSpeechFailed("播放的文本为空");
            }else {
                // Stops the previous utterance before starting the new one, so only the latest
                // task is heard.
                cancelCurrent();
                currentTaskId = task.getTaskId();
                synthesizer.synthesizeAndSpeak(textSpeechTask.getText(), true,
                        new SpeechListenerAdapter(callback));
            }

        }



    }

    private class SpeechListenerAdapter implements SpeechSynthesizerListener {


        private SpeechCallback callback;

        public SpeechListenerAdapter(SpeechCallback callback) {
            this.callback = callback;

        }

        @Override
        public void onStartWorking(SpeechSynthesizer synthesizer) {
        }

        @Override
        public void onSpeechStart(SpeechSynthesizer synthesizer) {

        }

        @Override
        public void onSpeechPause(SpeechSynthesizer synthesizer) {
        }

        @Override
        public void onSpeechResume(SpeechSynthesizer synthesizer) {

        }

        @Override
        public void onSynthesizeFinish(SpeechSynthesizer synthesizer) {
        }

        @Override
        public void onSpeechFinish(SpeechSynthesizer synthesizer) {
            if (callback != null)
                callback.onSpeechComplete();
        }

        @Override
        public void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] data, boolean isLastData) {
        }

        @Override
        public void onCancel(SpeechSynthesizer synthesizer) {
            Logger.debug("test", "can");
        }

        @Override
        public void onSpeechProgressChanged(SpeechSynthesizer synthesizer, byte[] data, int progress) {
        }

        /**
         * A null error still reaches the callback, with a null message.
         */
        @Override
        public void onError(SpeechSynthesizer synthesizer, SpeechError error) {
            if (error != null) {
                Logger.error("speech", "DiDi SynthesizerListener onError:" + error.toString());
            }
            if (callback != null)
                callback.onSpeechFailed(error != null ? error.description : null);
        }

    }

    private void cancelCurrent() {
        if (!TextUtils.isEmpty(currentTaskId)) {
            synthesizer.cancel();
        }
    }

}
