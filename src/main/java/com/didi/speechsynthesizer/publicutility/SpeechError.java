/*
 * Carries an error code and its text for SDK callers. The one-argument constructor looks the text
 * up in errorDescription, the two-argument one takes it as given, and toString prints
 * description(code).
 */
package com.didi.speechsynthesizer.publicutility;

import com.didi.speechsynthesizer.SpeechSynthesizer;

/**
 * SDK传递的错误对象
 */
public class SpeechError {
    //错误码
    public int code;
    //错误描述
    public String description;

    public SpeechError(int code) {
        this.code = code;
        // The description is fixed at construction, so later changes to code do not update it.
        this.description = errorDescription(this.code);
    }

    public SpeechError(int errorCode, String description) {
        this.code = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For code 3500 this gives the server backend text followed by (3500); a null description
        // prints as null.
        sb.append(description).append("(").append(code).append(")");
        return sb.toString();
    }

    /**
     * Case labels must be compile-time constants with distinct values, so each SpeechSynthesizer
     * code maps to exactly one text; the five engine codes share a single text.
     */
    public static String errorDescription(int errorCode) {
        // Fallback text returned for any code with no case of its own that lies outside the server
        // range.
        String desc = "未定义错误(请查看JavaDoc)";

        switch (errorCode) {

        case SpeechSynthesizer.ENGINE_BUSY:
        case SpeechSynthesizer.ENGINE_UN_INIT:
        case SpeechSynthesizer.ENGINE_MEMORY:
        case SpeechSynthesizer.ENGINE_RUN_ERROR:
        case SpeechSynthesizer.ENGINE_INTERNAL_ERROR:
            desc = "引擎内部错误";
            break;
        case SpeechSynthesizer.ENGINE_PARAM_ERROR:
            desc = "参数错误";
            break;
        case SpeechSynthesizer.ENGINE_IS_INITIALIZING:
            desc = "引擎正在初始化（不能再次请求初始化）";
            break;
        case SpeechSynthesizer.SYNTHESIZER_ERROR_INIT_PARAM:
            desc = "初始化参数无效";
            break;
        case SpeechSynthesizer.SYNTHESIZER_ERROR_UNINITIALIZED:
            desc = "合成器尚未初始化";
            break;
        case SpeechSynthesizer.SYNTHESIZER_ERROR_BUSY:
            desc = "合成器忙";
            break;
        case SpeechSynthesizer.SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR:
            desc = "传入文本为空";
            break;
        case SpeechSynthesizer.SYNTHESIZER_ERROR_TOO_LONG_TEXT_ERROR:
            desc = "传入文本过长[>1024B]";
            break;
        case SpeechSynthesizer.SYNTHESIZER_ERROR_PLAYER_NOT_STARTED:
            desc = "播放器未开始工作，不能执行继续或暂停操作";
            break;
        case SpeechSynthesizer.SYNTHESIZER_ERROR_PLAYER_NOT_PLAYING:
            desc = "播放器未处于播放状态，不能执行暂停操作";
            break;
        case SpeechSynthesizer.SYNTHESIZER_ERROR_PLAYER_NOT_PAUSED:
            desc = "播放器未处于暂停状态，不能执行继续操作";
            break;
        case SpeechSynthesizer.PARAM_KEY_INVALID:
            desc = "参数key非法";
            break;
        case SpeechSynthesizer.PARAM_VALUE_INVALID:
            desc = "参数value非法";
            break;
        case SpeechSynthesizer.SYNTHESIZER_UNSUPPORTED_ENCODING:
            desc = "文本编码错误";
            break;
        case SpeechSynthesizer.SYNTHESIZER_SO_UNSATISFIED_LINK_ERROR:
            desc = "so库链接错误";
            break;

        // 播放器错误码
        case SpeechSynthesizer.SPEECH_PLAYER_ERROR_NO_DATA_PLAYED:
            desc = "没有音频数据被播放(请检查文本)";
            break;
        case SpeechSynthesizer.SPEECH_PLAYER_ERROR_PLAYER_DIED:
            desc = "播放服务已阵亡";
            break;
        case SpeechSynthesizer.SPEECH_PLAYER_ERROR_INIT_FAILED:
            desc = "播放器初始化失败，请检查音频文件内容";
            break;
        case SpeechSynthesizer.SPEECH_PLAYER_ERROR_UNKNOWN:
            desc = "播放器发生未知错误";
            break;
        case SpeechSynthesizer.SPEECH_PLAYER_ERROR_RELEASED:
            desc = "播放器资源已释放，需要重新构造对象";
            break;

        // Only codes without their own case reach here. Codes 3200 through 3999, for example 3500,
        // get the server backend text, while 4000, negative codes and other unknown codes keep the
        // fallback text.
        default:
            // 服务器后端错误码区间
            if (errorCode >= 3200 && errorCode < 4000)
                desc = "服务器后端错误，详细信息参见SDK回传的SpeechError对象";
            break;
        }

        return desc;
    }

}
