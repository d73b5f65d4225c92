/*
 * Plain mutable holder for one path string that callers set directly.
 */
package com.didi.aam.common.ui.indexbundle;

public class BundleInfo {  // 下载完成后通过事件总线发送的bundle路径
    public String path;
}
