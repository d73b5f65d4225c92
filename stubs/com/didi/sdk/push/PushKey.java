// Stand-in for the push SDK's message key: names the kind of message a listener is registered for.
package com.didi.sdk.push;

public final class PushKey {
    private final String name;

    private PushKey(String name) {
        this.name = name;
    }

    /** The key as it travels in a MESSAGE frame, e.g. "app:33". */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PushKey && ((PushKey) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public static final class Creator {
        private Creator() {
        }

        public static PushKey createAppPushMsgKey(int type) {
            return new PushKey("app:" + type);
        }
    }
}
