// Stand-in for the maker's foundation rpc thread choice: the main looper, or the thread that ran the
// request.
package com.didichuxing.foundation.rpc.annotation;

public enum ThreadType {
    MAIN,
    BACKGROUND
}
