// Stand-in for Weex's WXComponent: the base type of registered components; nothing is drawn, so
// components are registered but never built.
package com.taobao.weex.ui.component;

public abstract class WXComponent {
}
