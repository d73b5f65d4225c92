package com.didi.aam.common.jsbridge;

/**
 * Marks an object that receives a page's answer to a call made from Java: its method annotated
 * with {@link com.didi.aam.common.jsbridge.annotation.JavaCallback4JS} is invoked with the answer.
 */
public interface IJavaCallback2JS {
}
