// Stand-in for Weex's NestedContainer: the type of a component that embeds another page.
package com.taobao.weex.ui.component;

public interface NestedContainer {
}
