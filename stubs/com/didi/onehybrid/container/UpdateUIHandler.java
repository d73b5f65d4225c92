// Stand-in for OneHybrid's UpdateUIHandler: UI updates a container is asked for.
package com.didi.onehybrid.container;

public interface UpdateUIHandler {

    void updateUI(String action, Object... args);
}
