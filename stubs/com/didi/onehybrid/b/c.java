// Stand-in for OneHybrid's JS callback under its scrambled name; bridge.JsCallback extends it, so the
// bridge's callbacks reach module methods declared with either name.
package com.didi.onehybrid.b;

public interface c {

    void onCallBack(Object... args);
}
