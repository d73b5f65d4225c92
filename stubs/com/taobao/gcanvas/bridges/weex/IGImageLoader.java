// Stand-in for GCanvas's IGImageLoader (the host's image loader for canvas images). It extends `b`,
// the scrambled name the callers also use for it, so either name serves.
package com.taobao.gcanvas.bridges.weex;

public interface IGImageLoader extends b {
}
