// Stand-in for the TTS engine's audio player: no sound is made. It "plays" the audio its data source
// synthesized, on the main looper as the audio thread would: onStart, then progress in steps, then
// onFinish to the PlayerCallback (onError SPEECH_PLAYER_ERROR_RELEASED when the source was released).
// Each text it would speak is written to the log: tag "tts-engine", "<player class> speak: <text>".
package com.didi.speechsynthesizer.player;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.didi.speechsynthesizer.SpeechSynthesizer;
import com.didi.speechsynthesizer.data.DataManager;

import java.util.Arrays;

public class SpeechPlayer {

    public static final String TAG = "tts-engine";
    private static final int STEP = 64;
    private static final int START = 1;
    private static final int PROGRESS = 2;
    private static final int FINISH = 3;
    private static final int ERROR = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DataManager source;
    private final PlayerCallback callback;
    private final PlayerEvent event = new PlayerEvent(this);
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            playStep();
        }
    };
    private byte[] audio;
    private int played;
    private boolean playing;
    private boolean paused;
    private boolean stopped;

    protected SpeechPlayer(DataManager source, PlayerCallback callback) {
        this.source = source;
        this.callback = callback;
    }

    /** Plays the source's current synthesis from the start. */
    public synchronized void start() {
        handler.removeCallbacks(step);
        audio = null;
        played = 0;
        playing = false;
        paused = false;
        stopped = false;
        handler.post(step);
    }

    public void prepare() {
        start();
    }

    /** The engine's pause mode; nothing is played, so there is none to keep. */
    public void setPauseState(int state) {
    }

    private void playStep() {
        int action;
        String text = null;
        byte[] chunk = null;
        int progress = 0;
        synchronized (this) {
            if (stopped || paused) {
                return;
            }
            if (audio == null) {
                byte[] made = source.getAudio();
                if (made != null) {
                    audio = made;
                    text = source.getText();
                    playing = true;
                    action = START;
                } else if (source.isReleased()) {
                    stopped = true;
                    action = ERROR;
                } else if (source.isPending()) {
                    handler.postDelayed(step, 20);
                    return;
                } else {
                    // failed or dropped: synthesis reports that itself
                    stopped = true;
                    return;
                }
            } else {
                int end = Math.min(audio.length, played + STEP);
                chunk = Arrays.copyOfRange(audio, played, end);
                played = end;
                progress = audio.length == 0 ? 100 : played * 100 / audio.length;
                action = played >= audio.length ? FINISH : PROGRESS;
                if (action == FINISH) {
                    playing = false;
                    stopped = true;
                }
            }
        }
        switch (action) {
            case START:
                Log.i(TAG, getClass().getSimpleName() + " speak: " + text);
                callback.onStart(event);
                handler.post(step);
                break;
            case PROGRESS:
                callback.onProgress(event, chunk, progress);
                handler.post(step);
                break;
            case FINISH:
                callback.onProgress(event, chunk, progress);
                callback.onFinish(event);
                break;
            default:
                callback.onError(event, SpeechSynthesizer.SPEECH_PLAYER_ERROR_RELEASED);
                break;
        }
    }

    public void pause() {
        synchronized (this) {
            if (!playing || paused) {
                return;
            }
            paused = true;
        }
        callback.onPause(event);
    }

    public void resume() {
        synchronized (this) {
            if (!paused) {
                return;
            }
            paused = false;
        }
        callback.onResume(event);
        handler.post(step);
    }

    public synchronized void stop() {
        stopped = true;
        playing = false;
        paused = false;
        handler.removeCallbacks(step);
    }

    public void release() {
        stop();
    }
}
