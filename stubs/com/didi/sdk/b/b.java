// Stand-in for a scrambled com.didi.sdk hook: a provider of a list of strings the host app hands
// to the SDK.
package com.didi.sdk.b;

public interface b {

    String[] a();
}
