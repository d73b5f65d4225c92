/*
 * Keeps an in-memory index of offline bundles, built from a config file in each module
 * subdirectory of the cache path and keyed both by module name and by remote URL, and turns a page
 * URL into the address Weex should load. init scans the cache directory, lets
 * ThanosBuiltInBundleManager add bundles from assets, then notifies load listeners on the main
 * thread. getBundleUrlByUrl chooses, in order, a query-supplied online script, the local file, the
 * configured update path or a built-in fallback. rollbackBundle drops a module from both maps and
 * deletes its directory.
 */
package com.didi.thanos.weex.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.onehybrid.c.d;
import com.didi.thanos.weex.model.ThanosBundle;
import com.didi.thanos.weex.util.FileUtils;
import com.didi.thanos.weex.util.LogUtil;
import com.didi.thanos.weex.util.PathUtils;
import com.didi.thanos.weex.util.ThanosConstants;
import com.didi.thanos.weex.util.UriUtil;
import com.taobao.weex.WXEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThanosBundleManager {

    // 本地目录里的配置文件<url,bundle>
    private static ConcurrentHashMap<String, ThanosBundle> sUrlToBundleMap = new ConcurrentHashMap<>();
    // 本地目录里的配置文件<moduleCode,bundle>
    private static ConcurrentHashMap<String, ThanosBundle> sCodeToBundleMap = new ConcurrentHashMap<>();
    /**
     * Listeners are only added while the URL map is empty and are kept after they have been
     * notified.
     */
    private static final List<ILoadListener> sLoadListeners = new ArrayList<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Flips to true once and never back, so queued listeners are notified at most once per
     * process.
     */
    private static boolean sIsCompleted = false;

    private ThanosBundleManager() {
    }

    /**
     * The scan runs only while the URL map is empty: after any URL is indexed, later calls do
     * nothing, but a scan that indexed no URL runs again on the next call.
     */
    public static void init() {
        if (sUrlToBundleMap.isEmpty()) {
            loadLocalConfig();
        }
    }

    private static void loadLocalConfig() {
        LogUtil.log("开始解析配置");
        Context context = ThanosManager.getInstance().getContext();
        File cacheDir = new File(PathUtils.getCachePath(context));
        if (cacheDir.exists()) {
            File[] subFiles = cacheDir.listFiles();
            if (subFiles != null) {
                // 解析可用的离线包
                for (File subFile : subFiles) {
                    // A directory whose config fails to parse is logged and skipped, so one broken
                    // module does not stop the scan of the others.
                    if (subFile.isDirectory() && !sCodeToBundleMap.containsKey(subFile.getName())) {
                        try {
                            parseModuleFromDir(subFile);
                        } catch (Exception e) {
                            LogUtil.log("解析错误:" + subFile.getAbsolutePath(), e);
                        }
                    }
                }
            }
        }

        // 解析内置资源
        LogUtil.log("开始解析assets里的配置");
        ThanosBuiltInBundleManager.parseBuiltinModuleFromAsset();
        // Runs after both cache and asset parsing; it notifies nobody if neither source produced a
        // URL entry.
        notifyCompleteOnce();
    }

    public static ThanosBundle getBundleByOriginUrl(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return null;
        }

        return getBundleByOriginUrlInner(originUrl);
    }

    private static ThanosBundle getBundleByOriginUrlInner(String originUrl) {
        return sUrlToBundleMap.get(UriUtil.getKey(originUrl));
    }

    @NonNull
    public static Collection<ThanosBundle> getBundles() {
        // This is the live values view of the concurrent map, so it follows later changes, and one
        // bundle appears once for each URL it serves.
        return sUrlToBundleMap.values();
    }

    private static void removeBundleFromUrlMap(String url) {
        if (!TextUtils.isEmpty(url)) {
            sUrlToBundleMap.remove(url);
        }
    }

    private static void removeBundleFromCodeMap(String bundleCode) throws IOException {
        if (TextUtils.isEmpty(bundleCode)) {
            return;
        }

        // Removing by code returns the bundle, whose URL list supplies the URL keys to drop; the
        // directory is deleted last, so an IOException there leaves both maps already updated.
        ThanosBundle thanosBundle = sCodeToBundleMap.remove(bundleCode);
        if (thanosBundle != null) {
            for (String url : thanosBundle.getUrlList().keySet()) {
                removeBundleFromUrlMap(url);
            }
            FileUtils.deleteDirectory(thanosBundle.getBaseDir());
        }
    }

    /**
     * An empty code, or a code with no indexed bundle, changes nothing and deletes nothing.
     */
    public static void rollbackBundle(String bundleCode) throws IOException {
        removeBundleFromCodeMap(bundleCode);
    }

    public static File getConfigFileFromDir(File baseDir) {
        return new File(baseDir, ThanosConstants.LOCAL_CONFIG_NAME);
    }

    public static boolean removeConfigFromDir(File baseDir) {
        return new File(baseDir, ThanosConstants.LOCAL_CONFIG_NAME).delete();
    }

    /**
     * Returns an empty string when the config is missing, which makes parseModuleFromDir throw
     * from new JSONObject.
     */
    public static String readConfigFromDir(File baseDir) throws IOException {
        File configFile = new File(baseDir, ThanosConstants.LOCAL_CONFIG_NAME);
        if (!configFile.exists()) {
            LogUtil.log("ThanosBundleManager parseModuleFormDir configFile is not exist: " + configFile.getAbsolutePath());
            return "";
        }
        // 获取配置文件信息
        return FileUtils.readFile(configFile);
    }

    /**
     * Returns false without adding a code-map entry when moduleName is empty or urlList is absent.
     * URL-map entries are added one by one while urlList is read, before the module-name entry.
     * Entries with an empty remotePath are skipped.
     */
    public static boolean parseModuleFromDir(File baseDir) throws Exception {
        String configStr = readConfigFromDir(baseDir);
        LogUtil.log("ThanosBundleManager parseModuleFormDir configStr:" + configStr);
        JSONObject jsonObject = new JSONObject(configStr);
        ThanosBundle tmpBundle = new ThanosBundle();
        tmpBundle.setThanosIdentifier(jsonObject.optLong("thanosIdentifier"));
        tmpBundle.setModuleName(jsonObject.optString("moduleName"));
        tmpBundle.setIsIncrement(jsonObject.optInt("isIncrement"));
        tmpBundle.setBaseDir(baseDir);
        if (TextUtils.isEmpty(tmpBundle.getModuleName())) {
            LogUtil.log("ThanosBundleManager parseModuleFormDir module name is empty: " + baseDir.getAbsolutePath());
            return false;
        }

        JSONArray urlListArray = jsonObject.optJSONArray("urlList");
        if (urlListArray == null) {
            LogUtil.log("ThanosBundleManager parseModuleFormDir urlList is illegal: " + baseDir.getAbsolutePath());
            return false;
        }

        for (int i = 0; i < urlListArray.length(); i++) {
            JSONObject urlObject = urlListArray.optJSONObject(i);
            if (urlObject != null) {
                String url = urlObject.optString("remotePath");
                String localPath = urlObject.optString("localPath");
                String signature = urlObject.optString("signature");
                String updateUrl = urlObject.optString("updatePath");
                int shouldUseLocalFirst = urlObject.optInt("useOffline");
                int shortLink = urlObject.optInt("isShortLink");
                if (!TextUtils.isEmpty(url)) {
                    // localPath is resolved against the module directory, e.g. baseDir /cache/mod
                    // and localPath js/index.js give /cache/mod/js/index.js.
                    File localPathFile = new File(baseDir, localPath);
                    ThanosBundle.BundleUrl bundleUrl = new ThanosBundle.BundleUrl();
                    bundleUrl.setRemotePath(url);
                    bundleUrl.setLocalPath(localPathFile.getAbsolutePath());
                    bundleUrl.setSignature(signature);
                    bundleUrl.setUpdatePath(updateUrl);
                    bundleUrl.setUsesOffline(shouldUseLocalFirst);
                    bundleUrl.setIsShortLink(shortLink);
                    // 解析params
                    JSONObject paramsObject = urlObject.optJSONObject("params");
                    // names() returns null for an empty object, hence the null check; every param
                    // value is stored as a string.
                    if (paramsObject != null && paramsObject.names() != null && paramsObject.names().length() > 0) {
                        JSONArray namesArray = paramsObject.names();
                        for (int j = 0; j < namesArray.length(); j++) {
                            String oneName = namesArray.optString(j);
                            if (!TextUtils.isEmpty(oneName)) {
                                bundleUrl.addParams(oneName, paramsObject.optString(oneName));
                            }
                        }
                    }
                    tmpBundle.addBundleUrl(url, bundleUrl);
                    // 注入bundle到缓存映射表中
                    addBundleToUrlMap(url, tmpBundle);
                }
            }
        }
        // 注入到缓存单例
        addBundleToCodeMap(tmpBundle.getModuleName(), tmpBundle);
        return true;
    }

    /**
     * When a URL already has a bundle, the one with the higher thanosIdentifier keeps it and a tie
     * goes to the newcomer: existing 5 and new 3 keeps the existing bundle, existing 3 and new 5
     * replaces it.
     */
    static void addBundleToUrlMap(String url, ThanosBundle thanosBundle) {
        if (thanosBundle == null || TextUtils.isEmpty(url)) {
            return;
        }

        ThanosBundle currentOne = sUrlToBundleMap.get(url);
        if (currentOne != null) {
            if (currentOne.getThanosIdentifier() > thanosBundle.getThanosIdentifier()) {
                thanosBundle = currentOne;
            }
        }
        sUrlToBundleMap.put(url, thanosBundle);
    }

    /**
     * Unlike the URL map, a later bundle with the same code always replaces the earlier one,
     * whatever its thanosIdentifier.
     */
    static void addBundleToCodeMap(String code, ThanosBundle thanosBundle) {
        if (thanosBundle == null || TextUtils.isEmpty(code)) {
            return;
        }

        sCodeToBundleMap.put(code, thanosBundle);
    }

    /**
     * Callbacks are posted to the main looper, so they run on the main thread after this method
     * has returned.
     */
    public static void notifyCompleteOnce() {
        if (sUrlToBundleMap.isEmpty()) {
            return;
        }
        if (sIsCompleted) {
            return;
        }
        sIsCompleted = true;
        for (final ILoadListener observer : sLoadListeners) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onComplete();
                }
            });
        }
    }

    public static void registerLoadListener(final ILoadListener listener) {
        if (listener == null) {
            return;
        }

        // Once any URL is indexed, a new listener is called back straight away instead of being
        // queued; this check uses the map, not sIsCompleted.
        if (!sUrlToBundleMap.isEmpty()) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete();
                }
            });
        } else {
            sLoadListeners.add(listener);
        }
    }

    public static void removeLoadListener(ILoadListener listener) {
        if (listener != null) {
            sLoadListeners.remove(listener);
        }
    }

    /**
     * 从bundle获取对应的url
     *
     * @param url 线上的url
     * @return url
     */
    public static String getBundleUrlByUrl(String url) {
        // Returns an empty string until Weex reports its JS framework initialised.
        if (!WXEnvironment.JsFrameworkInit) {
            LogUtil.log("jsframework not init");
            return "";
        }

        if (TextUtils.isEmpty(url)) {
            LogUtil.log("url is empty");
            return "";
        }

        Uri uri = Uri.parse(url);
        // 从已有的配置中构造映射
        ThanosBundle bundle = getBundleByOriginUrl(url);
        if (bundle != null) {
            ThanosBundle.BundleUrl bundleUrl = bundle.getBundleByUrl(url);
            if (bundleUrl != null) {
                return getMatchedBundleUrl(uri, bundleUrl);
            }
        }
        return getUnMatchedBundleUrl(uri);
    }

    private static String getMatchedBundleUrl(Uri uri, ThanosBundle.BundleUrl bundleUrl) {
        LogUtil.log("hit mapping table");
        HashMap<String, String> params = new HashMap<>();
        // 0、获取所有的参数
        if (bundleUrl.getParams() != null) {
            // Configured params go in first, so query parameters added next override any with the
            // same key; a URL can therefore turn the switch on or off for itself.
            params.putAll(bundleUrl.getParams());
        }
        // 0.1、获取url上的参数
        params.putAll(UriUtil.getQueryMap(uri));
        LogUtil.log("show all params: " + params);
        // 1、 检查开关
        String thanosSwitch = params.get(ThanosConstants.THANOS_ENABLE_KEY);
        // 2、获取到线上url
        String onlineUrl = params.get(ThanosConstants.THANOS_JS_KEY);
        // 3、获取到签名
        String secureKey = params.get(ThanosConstants.THANOS_SIGNATURE_KEY);

        // 总开关不开
        if (!"1".equals(thanosSwitch)) {
            // Only the exact value "1" enables bundle handling; a missing or any other value goes
            // straight to the built-in fallback.
            return getDefaultBundleUrl(uri);
        }
        // 走线上的情况
        if (!TextUtils.isEmpty(onlineUrl) && checkSecureKey(params)) {
            // 判断本地是否有更新（对比签名）
            if (!FileUtils.isFileExists(bundleUrl.getLocalPath()) || !TextUtils.equals(secureKey, bundleUrl.getSignature())) {
                // The online script wins only when the secure key verifies and either the local
                // file is missing or the signature param differs from the configured one;
                // otherwise the checks below decide.
                LogUtil.log("use thanos_js: " + onlineUrl);
                return onlineUrl;
            }
        }

        // 应该使用离线模式
        if (bundleUrl.getUsesOffline() == 1) {
            // The local file is used only when useOffline is exactly 1 and the file exists; if it
            // is missing, the update path is tried next.
            String localPath = bundleUrl.getLocalPath();
            if (FileUtils.isFileExists(localPath)) {
                LogUtil.log("use local file: " + localPath);
                return localPath;
            } else {
                LogUtil.log("local file not exists: " + localPath);
            }
        }

        // A configured update path comes before the built-in fallback.
        if (!TextUtils.isEmpty(bundleUrl.getUpdatePath())) {
            LogUtil.log("get update path: " + bundleUrl.getUpdatePath());
            return bundleUrl.getUpdatePath();
        }
        return getDefaultBundleUrl(uri);
    }

    /**
     * Without a config entry, the query alone must carry switch "1", a non-empty online URL and a
     * secure key that verifies; any exception while reading parameters falls back to the default.
     */
    private static String getUnMatchedBundleUrl(Uri uri) {
        LogUtil.log("cannot find bundle url from mapping table");
        try {
            // 走线上的情况
            String thanosSwitch = uri.getQueryParameter(ThanosConstants.THANOS_ENABLE_KEY);
            String onlineUrl = uri.getQueryParameter(ThanosConstants.THANOS_JS_KEY);
            if ("1".equals(thanosSwitch) && !TextUtils.isEmpty(onlineUrl)) {
                // 校验签名
                if (checkSecureKey(UriUtil.getQueryMap(uri))) {
                    LogUtil.log("use thanos_js: " + onlineUrl);
                    return onlineUrl;
                }
            }
        } catch (Exception e) {
            LogUtil.log("get parameters error", e);
        }
        return getDefaultBundleUrl(uri);
    }

    /**
     * Concatenates the module code, online URL, bundle version and signature params and a fixed
     * suffix in that order, passes the result to d.a and compares it case-insensitively with the
     * secure key. A missing param is appended as the text null, and a missing secure key always
     * fails the comparison.
     */
    private static boolean checkSecureKey(HashMap<String, String> requestParams) {
        String secureKey = requestParams.get(ThanosConstants.THANOS_SECURE_KEY);
        String moduleCode = requestParams.get(ThanosConstants.THANOS_MODULE_CODE_KEY);
        String onlineUrl = requestParams.get(ThanosConstants.THANOS_JS_KEY);
        String bundleVersion = requestParams.get(ThanosConstants.THANOS_BUNDLE_VERSION_KEY);
        String signature = requestParams.get(ThanosConstants.THANOS_SIGNATURE_KEY);

        String normalText = d.a(moduleCode + onlineUrl + bundleVersion + signature + "SECURE_KEY_SALT_PLACEHOLDER");
        LogUtil.log("secureKeyParam: " + secureKey);
        if (normalText.equalsIgnoreCase(secureKey)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only URLs with the Thanos scheme get a built-in bundle URL from ThanosBuiltInBundleManager;
     * any other scheme yields an empty string.
     */
    private static String getDefaultBundleUrl(Uri uri) {
        String scheme = uri.getScheme();
        if (ThanosConstants.THANOS_SCHEME.equals(scheme)) {
            String builtInBundleUrl = ThanosBuiltInBundleManager.getBuildinFromOriginUrl(uri.toString());
            LogUtil.log("use built-in bundle url: " + builtInBundleUrl);
            return builtInBundleUrl;
        } else {
            LogUtil.log("get empty bundle url");
            return "";
        }
    }

}
