package com.didi.speechsynthesizer.data.bean;

/**
 * A speaker's two model files (front end: text analysis, back end: voice) with their download
 * addresses and MD5s, as the remote "modelFileList" setting lists them.
 */
public class ModelFileInfo {

    private String speaker;
    private String frontFileName;
    private String backFileName;
    private String frontUrl;
    private String backUrl;
    private String frontChecksum;
    private String backChecksum;

    public String getSpeaker() {
        return speaker;
    }

    public String getFrontFileName() {
        return frontFileName;
    }

    public String getBackFileName() {
        return backFileName;
    }

    public String getFrontUrl() {
        return frontUrl;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public String getFrontChecksum() {
        return frontChecksum;
    }

    public String getBackChecksum() {
        return backChecksum;
    }
}
