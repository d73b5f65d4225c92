package com.didi.speechsynthesizer.download;

/**
 * Why a download failed: the HTTP status of a refused answer, or one of the codes below.
 */
public class DownloadException extends Exception {

    public static final int ERROR_IO = -1;
    public static final int ERROR_BAD_URL = -2;
    public static final int ERROR_NOT_INITIALIZED = -3;

    private final int errorCode;
    private final String errorMessage;

    public DownloadException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
