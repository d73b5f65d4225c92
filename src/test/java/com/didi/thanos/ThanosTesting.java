package com.didi.thanos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.didi.thanos.debug.ThanosHook;
import com.didi.thanos.weex.manager.ThanosBuiltInBundleManager;
import com.didi.thanos.weex.manager.ThanosBundleManager;
import com.didi.thanos.weex.manager.ThanosManager;
import com.didi.thanos.weex.util.HttpUtil;
import com.didi.thanos.weex.util.PathUtils;
import com.taobao.weex.WXEnvironment;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/** Shared steps of the Thanos tests. */
final class ThanosTesting {

    private ThanosTesting() {
    }

    /**
     * A fresh SDK for each test: the SDK keeps its state in statics, which outlive a test's
     * application in Robolectric's sandbox. Starts the stand-in server, its Thanos store and its
     * record of requests emptied.
     */
    static void reset() {
        // the application's own start pulls once: let that pull end before the SDK is reset
        awaitPulls();
        StandInServer.start();
        StandInServer.store().keySet().removeIf(key -> key.startsWith("thanos."));
        StandInServer.clearRequests();
        ReflectionHelpers.setStaticField(ThanosManager.class, "mInstance", null);
        for (Class<?> manager : new Class<?>[]{ThanosBundleManager.class, ThanosBuiltInBundleManager.class}) {
            ((Map<?, ?>) ReflectionHelpers.getStaticField(manager, "sUrlToBundleMap")).clear();
            ((Map<?, ?>) ReflectionHelpers.getStaticField(manager, "sCodeToBundleMap")).clear();
        }
        ((Collection<?>) ReflectionHelpers.getStaticField(ThanosBundleManager.class, "sLoadListeners")).clear();
        ReflectionHelpers.setStaticField(ThanosBundleManager.class, "sIsCompleted", false);
        ReflectionHelpers.setStaticField(PathUtils.class, "sThanosCacheDir", null);
        ReflectionHelpers.setStaticField(PathUtils.class, "sThanosTempCacheDir", null);
        ReflectionHelpers.setStaticField(HttpUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(ThanosHook.class, "sOfflineClosed", false);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ThanosHook.class, "sOriginOfflineMap")).clear();
        WXEnvironment.JsFrameworkInit = false;
    }

    /** Starts the SDK as the app does, and waits for its first pull to end. */
    static void init() {
        ThanosManager.getInstance().init();
        awaitPulls();
    }

    /** Waits for the running bundle pulls ("DownloadThanos" threads), then runs what they posted. */
    static void awaitPulls() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("DownloadThanos".equals(thread.getName())) {
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the threads running code of the given class (e.g. its Runnables) to end. */
    static void awaitThreadsIn(Class<?> type) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(type.getName())) {
                    try {
                        thread.getKey().join(10000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    break;
                }
            }
        }
    }

    /** Runs the main looper until condition holds (work on other threads posts back to it). */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** A zip of the given entries: name, text, name, text, ... */
    static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A module's info.conf with one page: remotePath, localPath, used offline. */
    static String infoConf(String module, long identifier, String remotePath, String localPath) {
        return "{\"thanosIdentifier\":" + identifier + ",\"moduleName\":\"" + module + "\",\"urlList\":[{"
                + "\"remotePath\":\"" + remotePath + "\",\"localPath\":\"" + localPath + "\",\"useOffline\":1}]}";
    }
}
