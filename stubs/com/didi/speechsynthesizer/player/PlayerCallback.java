// Stand-in for the TTS engine's player callback: playback start, progress (audio and percent played),
// pause, resume, finish and error.
package com.didi.speechsynthesizer.player;

public interface PlayerCallback {

    void onStart(PlayerEvent event);

    void onProgress(PlayerEvent event, byte[] buffer, int progress);

    void onPause(PlayerEvent event);

    void onResume(PlayerEvent event);

    void onFinish(PlayerEvent event);

    void onError(PlayerEvent event, int error);
}
