package com.didi.aam.common.ui.util.jsbridge;

/**
 * Result codes handed back to pages (JS bridge) and to React Native (print and speech results).
 * Codes 1-3 of the printer service map onto the FAILED_PRINT_BY_* values.
 */
public enum ResponseStatus {
    OK(0, "成功"),
    FAILED(1, "失败"),
    FAILED_PARAM_ERROR(2, "参数错误"),
    FAILED_PRINT_BY_DISCONNECT(3, "打印机没连接"),
    FAILED_PRINT_BY_NO_PAPER(4, "打印机缺纸"),
    FAILED_PRINT_BY_NO_DATA(5, "打印数据为空");

    private final int code;
    private final String message;

    ResponseStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
