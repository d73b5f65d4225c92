// Stand-in for a scrambled com.didi.sdk singleton: a() is the instance, a(provider) keeps the
// string-list provider the host app hands in.
package com.didi.sdk.b;

public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private b provider;

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    public synchronized void a(b provider) {
        this.provider = provider;
    }
}
