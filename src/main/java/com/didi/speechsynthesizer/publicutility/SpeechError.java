package com.didi.speechsynthesizer.publicutility;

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
        this.description = errorDescription(this.code);
    }

    public SpeechError(int errorCode, String description) {
        this.code = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(description).append("(").append(code).append(")");
        return sb.toString();
    }

    public static String errorDescription(int errorCode) {
        String desc = "未定义错误(请查看JavaDoc)";

        switch (errorCode) {

        case 1001:
        case 1002:
        case 1003:
        case 1005:
        case 1006:
            desc = "引擎内部错误";
            break;
        case 1004:
            desc = "参数错误";
            break;
        case 1007:
            desc = "引擎正在初始化（不能再次请求初始化）";
            break;
        case 2001:
            desc = "初始化参数无效";
            break;
        case 2002:
            desc = "合成器尚未初始化";
            break;
        case 2003:
            desc = "合成器忙";
            break;
        case 2004:
            desc = "传入文本为空";
            break;
        case 2005:
            desc = "传入文本过长[>1024B]";
            break;
        case 2006:
            desc = "播放器未开始工作，不能执行继续或暂停操作";
            break;
        case 2007:
            desc = "播放器未处于播放状态，不能执行暂停操作";
            break;
        case 2008:
            desc = "播放器未处于暂停状态，不能执行继续操作";
            break;
        case 2011:
            desc = "参数key非法";
            break;
        case 2012:
            desc = "参数value非法";
            break;
        case 2013:
            desc = "文本编码错误";
            break;
        case 2014:
            desc = "so库链接错误";
            break;

        // 播放器错误码
        case 4001:
            desc = "没有音频数据被播放(请检查文本)";
            break;
        case 4002:
            desc = "播放服务已阵亡";
            break;
        case 4003:
            desc = "播放器初始化失败，请检查音频文件内容";
            break;
        case 4004:
            desc = "播放器发生未知错误";
            break;
        case 4005:
            desc = "播放器资源已释放，需要重新构造对象";
            break;

        default:
            // 服务器后端错误码区间
            if (errorCode >= 3200 && errorCode < 4000)
                desc = "服务器后端错误，详细信息参见SDK回传的SpeechError对象";
            break;
        }

        return desc;
    }

}
