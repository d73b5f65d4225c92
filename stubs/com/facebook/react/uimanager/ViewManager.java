// Stand-in for React Native's ViewManager: the type of the view managers a package offers; no views
// are rendered, so it has no members.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
