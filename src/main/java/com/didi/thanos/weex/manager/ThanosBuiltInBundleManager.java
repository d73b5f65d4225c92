/*
 * Builds an in-memory index of the bundles shipped in the app's assets. Each subdirectory of
 * "thanos" is read through its info.conf into a ThanosBundle whose URL entries point at asset
 * paths carrying the built-in prefix. Bundles are indexed in two static concurrent maps, by remote
 * path and by module name. URL lookups pass the request through UriUtil.getKey before reading the
 * remote-path map. The prefixed local paths are the form CacheManager opens from assets.
 */
package com.didi.thanos.weex.manager;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.didi.thanos.weex.model.ThanosBundle;
import com.didi.thanos.weex.util.FileUtils;
import com.didi.thanos.weex.util.LogUtil;
import com.didi.thanos.weex.util.ThanosConstants;
import com.didi.thanos.weex.util.UriUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThanosBuiltInBundleManager {

    /**
     * Maps remote path to bundle. When two bundles declare the same path, the one with the larger
     * thanosIdentifier wins, and ties go to the one parsed later.
     */
    private static ConcurrentHashMap<String, ThanosBundle>
        sUrlToBundleMap = new ConcurrentHashMap<>();

    /**
     * Maps module name to bundle; a later bundle with the same name replaces the earlier one.
     */
    private static ConcurrentHashMap<String, ThanosBundle>
        sCodeToBundleMap = new ConcurrentHashMap<>();

    /**
     * 从Assets文件夹加载所有Bundle的描述文件
     */
    public static void parseBuiltinModuleFromAsset() {
        // parseModuleFromDirInner throws on an unreadable or malformed info.conf. Because the loop
        // sits inside this try, such an error is swallowed and the remaining modules are not
        // parsed.
        try {
            AssetManager assetManager =
                    ThanosManager.getInstance().getContext().getAssets();
            String[] thanosModules = assetManager.list("thanos");
            if (thanosModules != null && thanosModules.length > 0) {
                for (String module : thanosModules) {
                    parseModuleFromDirInner(module);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Returns false without indexing anything when the config has an empty moduleName or no
     * urlList. URL entries that are not objects or lack a remotePath are skipped, and missing
     * numeric fields read as 0 through optLong and optInt.
     */
    private static boolean parseModuleFromDirInner(String moduleName) throws Exception {
        AssetManager assetManager =
                ThanosManager.getInstance().getContext().getAssets();
        String configStr = FileUtils.readStreamAsString(assetManager.open("thanos/" + moduleName + "/info.conf"));
        LogUtil.log("ThanosBuiltInBundleManager parseModuleFormDir configStr:" + configStr);
        JSONObject configObj = new JSONObject(configStr);
        ThanosBundle bundle = new ThanosBundle();
        bundle.setThanosIdentifier(configObj.optLong("thanosIdentifier"));
        bundle.setModuleName(configObj.optString("moduleName"));
        bundle.setIsIncrement(configObj.optInt("isIncrement"));
        //parse module name
        if (TextUtils.isEmpty(bundle.getModuleName())) {
            LogUtil.log("ThanosBuiltInBundleManager parseModuleFormDir module name is empty: " + moduleName);
            return false;
        }
        JSONArray urlArray = configObj.optJSONArray("urlList");
        //parse url
        if (urlArray == null) {
            LogUtil.log("ThanosBuiltInBundleManager parseModuleFormDir urlList is illegal: " + moduleName);
            return false;
        }
        for (int j = 0; j < urlArray.length(); j++) {
            JSONObject urlObj = urlArray.optJSONObject(j);
            if (urlObj == null) {
                continue;
            }

            String remotePath = urlObj.optString("remotePath");
            String localPath = urlObj.optString("localPath");
            String signature = urlObj.optString("signature");
            String updatePath = urlObj.optString("updatePath");

            int useOffline = urlObj.optInt("useOffline");
            int isShortLink = urlObj.optInt("isShortLink");

            if (TextUtils.isEmpty(remotePath)) {
                continue;
            }
            ThanosBundle.BundleUrl bundleUrl = new ThanosBundle.BundleUrl();

            bundleUrl.setRemotePath(remotePath);
            // Local paths become asset URLs under thanos/<module>. For module m, both "/js/a.js"
            // and "js/a.js" yield the prefix plus "thanos/m/js/a.js"; the branch only keeps the
            // slash from being doubled.
            if(localPath.startsWith("/")){ // 这是绝对路径的情况.. 例如 /thanosJavascript/a.js
                localPath = ThanosConstants.ASSET_BUILT_IN_FILE_PRE + "thanos/" + moduleName + localPath;
            } else {
                localPath = ThanosConstants.ASSET_BUILT_IN_FILE_PRE + "thanos/" + moduleName + "/" + localPath;
            }

            bundleUrl.setLocalPath(localPath);
            bundleUrl.setSignature(signature);
            bundleUrl.setUpdatePath(updatePath);
            bundleUrl.setUsesOffline(useOffline);
            bundleUrl.setIsShortLink(isShortLink);

            //parse params
            JSONObject paramsObj = urlObj.optJSONObject("params");
            // Every non-empty param name is copied, with its value read as a string.
            if (paramsObj != null && paramsObj.names() != null && paramsObj.names().length() > 0) {
                JSONArray paramNames = paramsObj.names();
                for (int k = 0; k < paramNames.length(); k++) {
                    String paramKey = paramNames.optString(k);
                    if (!TextUtils.isEmpty(paramKey)) {
                        String paramValue = paramsObj.optString(paramKey);
                        bundleUrl.addParams(paramKey, paramValue);
                    }
                }
            }
            bundle.addBundleUrl(remotePath, bundleUrl);

            //parse module map for url
            addBundleToUrlMap(remotePath, bundle);
        }

        //parse module map for Name
        addBundleToCodeMap(bundle.getModuleName(), bundle);
        return true;
    }

    private static void addBundleToUrlMap(String url, ThanosBundle bundle) {
        if (bundle != null && !TextUtils.isEmpty(url)) {
            ThanosBundle origin = sUrlToBundleMap.get(url);
            //对于 url 相同的情况
            if (origin != null && origin.getThanosIdentifier() > bundle.getThanosIdentifier()) {
                return;
            }
            sUrlToBundleMap.put(url, bundle);
        }
    }

    private static void addBundleToCodeMap(String moduleCode, ThanosBundle bundle) {
        if (bundle != null && !TextUtils.isEmpty(moduleCode)) {
            sCodeToBundleMap.put(moduleCode, bundle);
        }
    }

    /**
     * Returns the local path the matched bundle gives for originUrl, or an empty string when no
     * bundle matches. The map lookup uses UriUtil.getKey(originUrl), while getLocalBundleByUrl
     * receives the unmodified URL.
     */
    public static String getBuildinFromOriginUrl(String originUrl) {
        ThanosBundle bundle = getBundleByOriginUrlInner(originUrl);
        if (bundle != null) {
            return bundle.getLocalBundleByUrl(originUrl);
        }

        return "";
    }

    /**
     * 根据原始url获取bundle
     *
     * @param url 原始url
     */
    public static ThanosBundle getBundleByOriginUrl(String url) {
        // Null or empty URLs return null before any key lookup.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return getBundleByOriginUrlInner(url);
    }

    private static ThanosBundle getBundleByOriginUrlInner(String url) {
        return sUrlToBundleMap.get(UriUtil.getKey(url));
    }

}
