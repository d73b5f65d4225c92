// Stand-in for GCanvas's Weex module ("gcanvas"): canvas drawing is native and absent, so the
// module has no methods a page can call.
package com.taobao.gcanvas.bridges.weex;

import com.taobao.weex.common.WXModule;

public class GCanvasWeexModule extends WXModule {
}
