// Stand-in for GCanvas's Weex <gcanvas> component: registered, never drawn.
package com.taobao.gcanvas.bridges.weex;

import com.taobao.weex.ui.component.WXComponent;

public class WXGCanvasWeexComponent extends WXComponent {
}
