package com.didi.unifylogin.base.net.pojo.entity;

import java.util.List;

/**
 * A prompt page the server describes.
 */
public class PromptPageData {
    private String title;
    private String subTitle;
    private String subSecondTitle;
    private List<PromptContent> contents;
    private String btnStr;
    /** Where the button leads (the identity check), if anywhere. */
    private String url;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubSecondTitle() {
        return subSecondTitle;
    }

    public List<PromptContent> getContents() {
        return contents;
    }

    public String getBtnStr() {
        return btnStr;
    }

    public String getUrl() {
        return url;
    }
}
