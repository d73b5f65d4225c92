package com.didi.aam.common.model.entity;

/**
 * Where a downloaded (and, for bundles, unpacked) file was written.
 */
public class DownloadFileEntity {
    public String downloadFilePath;
}
