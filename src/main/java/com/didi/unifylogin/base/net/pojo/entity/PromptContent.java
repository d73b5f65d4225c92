/*
 * Holds one line of a server-described prompt page, set through chained setters that return this
 * and read back through plain getters.
 */
package com.didi.unifylogin.base.net.pojo.entity;

/**
 * One line of a prompt page: type 1 is shown as an error.
 */
public class PromptContent {
    /**
     * Defaults to 0 when never set, so a line is not an error unless its type is set to 1.
     */
    private int type;
    private String tag;
    private String msg;

    public PromptContent setType(int type) {
        this.type = type;
        return this;
    }

    public PromptContent setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public PromptContent setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public int getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public String getMsg() {
        return msg;
    }
}
