// Stand-in for the push SDK's received item: the base of what a PushReceiveListener gets.
package com.didi.sdk.push;

public abstract class PushResponse {
}
