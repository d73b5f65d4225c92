package com.didi.thanos;

import com.didi.thanos.weex.ThanosPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * For the tests of the app's own Thanos parts (com.didi.aam.thanos): the SDK started afresh as the
 * app starts it, a page of the app's built-in bundle opened, and its modules called as its script
 * calls them.
 */
public final class ThanosPages {
    public static final String BUILT_IN = ThanosPageTest.BUILT_IN;

    private ThanosPages() {
    }

    /** Resets and starts the SDK, then opens the built-in page, rendered and started. */
    public static ThanosPageActivity open() {
        ThanosTesting.reset();
        ThanosTesting.init();
        return ThanosPageTest.openPage(BUILT_IN);
    }

    /** The same page opened once more, rendered, through its controller (to rotate or close it). */
    public static ActivityController<ThanosPageActivity> reopen(ThanosPageActivity page) {
        ActivityController<ThanosPageActivity> controller = Robolectric.buildActivity(ThanosPageActivity.class, page.getIntent()).setup();
        ThanosTesting.idleUntil(() -> ThanosPageTest.view(controller.get()).getChildCount() > 0);
        return controller;
    }

    /** Runs the main looper until condition holds, waiting for other threads to post to it. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        ThanosTesting.idleUntil(condition);
    }

    /** Calls module.method of the page's instance with args, as the page's script would. */
    public static void call(ThanosPageActivity page, String module, String method, Object... args) {
        ThanosModulesTest.call(page, module, method, args);
    }
}
