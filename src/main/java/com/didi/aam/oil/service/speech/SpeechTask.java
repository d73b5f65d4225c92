/*
 * Base playback request identified by a task id, which SpeechPlayer requires to be non-empty.
 */
package com.didi.aam.oil.service.speech;

public class SpeechTask {
    /**
     * 播放任务id
     */
    protected String taskId;

    public SpeechTask(String taskId) {
        this.taskId = taskId;
    }


    public String getTaskId() {
        return taskId;
    }
}
