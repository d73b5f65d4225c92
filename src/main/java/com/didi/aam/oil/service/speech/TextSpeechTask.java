/*
 * Speech task carrying the text to speak, plus an optional extra string that SpeechPlayer does not
 * read. The two-argument constructor leaves extra null.
 */
package com.didi.aam.oil.service.speech;

public class TextSpeechTask extends SpeechTask {


    /**
     * 播放的内容
     */
    private String text;
    private String extra ;

    public TextSpeechTask(String text, String taskId) {
        super(taskId);
        this.text = text;

    }

    public TextSpeechTask(String text, String taskId, String extra){
        super(taskId);
        this.text = text;
        this.extra = extra;
    }

    public String getText() {
        return text;
    }

    public String getExtra() {
        return extra;
    }
}
