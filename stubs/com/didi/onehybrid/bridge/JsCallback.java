// Stand-in for OneHybrid's JsCallback: what a module method calls to answer the page.
package com.didi.onehybrid.bridge;

import com.didi.onehybrid.b.c;

public interface JsCallback extends c {
}
