// Stand-in for GCanvas's image-loader type under the scrambled name `b` that ThanosContext uses;
// IGImageLoader extends it.
package com.taobao.gcanvas.bridges.weex;

public interface b {
}
