package com.didichuxing.upgrade.bean;

import java.io.File;

/**
 * The update server's answer for the running version, read from the "data" of its JSON.
 */
public class UpdateResponse {
    public boolean needUpdate;
    public boolean isForce;
    public String apkUrl;
    public String apkMD5;
    public long apkSize;
    public String patchUrl;
    public String patchMD5;
    public String updateTitle;
    public String updateDesc;
    public String updateBtn;
    public int taskId;
    public int versionId;
    public int updateType;
    /** A package for this update already on the device; not part of the answer. */
    public transient File oldApk;
}
