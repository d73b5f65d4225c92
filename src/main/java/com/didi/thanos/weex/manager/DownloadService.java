/*
 * Runs the remote bundle update on a background thread. It gathers the name and identifier of each
 * locally known module, posts them with app and device details to the update endpoint, and parses
 * the reply into a ThanosConfig. Each listed module is then handled in order: it is either rolled
 * back, or downloaded, unzipped, merged or replaced, and re-parsed. Each module is staged in a
 * temporary directory before it reaches its cache directory. Each stage reports begin/end pairs to
 * ThanosOmegaReporter, and ThanosBundleManager is told the run completed only after the whole
 * reply is processed.
 */
package com.didi.thanos.weex.manager;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.thanos.weex.ThanosContext;
import com.didi.thanos.weex.debug.DebugProperties;
import com.didi.thanos.weex.model.ThanosBundle;
import com.didi.thanos.weex.model.ThanosConfig;
import com.didi.thanos.weex.util.AppUtil;
import com.didi.thanos.weex.util.DeviceUtil;
import com.didi.thanos.weex.util.FileUtils;
import com.didi.thanos.weex.util.HttpUtil;
import com.didi.thanos.weex.util.LogUtil;
import com.didi.thanos.weex.util.PathUtils;
import com.didi.thanos.weex.util.SharedPreferencesUtils;
import com.didi.thanos.weex.util.ThanosConstants;
import com.didi.thanos.weex.util.ThanosOmegaReporter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadService {
    /**
     * Holds the context only for the length of one run; every exit path of run leaves mContext
     * null, so the task does not keep it afterwards.
     */
    private static class DownloadTask implements Runnable {
        private Context mContext;

        DownloadTask(@NonNull Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            if (mContext == null) {
                return;
            }
            // Maps each module name to its thanosIdentifier; the JSON text is sent as the
            // "modules" form field.
            JSONObject cacheInfo = new JSONObject();
            try {
                LogUtil.log("DownloadService 获取本地配置");
                // init is called before getBundles is read. Any exception here ends the run before
                // a request is made.
                ThanosBundleManager.init();
                for (ThanosBundle bundle : ThanosBundleManager.getBundles()) {
                    cacheInfo.put(bundle.getModuleName(), bundle.getThanosIdentifier());
                }
            } catch (Exception e) {
                LogUtil.log("get bundle info error", e);
                mContext = null;
                return;
            }

            String result;
            try {
                ThanosOmegaReporter.trackEngineInitBegin(ThanosOmegaReporter.REQUEST_UPDATE_KEY);
                // The repeat key saved from an earlier reply by processThanosConfig is sent back
                // as "repeat_key" when present.
                String repeatKey = SharedPreferencesUtils.with(mContext.getApplicationContext()).getString(ThanosConstants.SP_REPEATKEY);
                int env = DebugProperties.getEnv(mContext);
                ThanosContext thanosContext = ThanosManager.getInstance().getThanosContext();
                Map<String, String> params = new HashMap<>();
                params.put("app_key", thanosContext.getAppKey());
                // app_version joins version name and code with an underscore, e.g. name 2.1.0 and
                // code 210 give "2.1.0_210".
                params.put("app_version", AppUtil.getVersionName(thanosContext.getAppContext())
                    + "_" + AppUtil.getVersionCode(thanosContext.getAppContext()));
                params.put("os_type", "1");
                params.put("device", Build.MODEL);
                params.put("device_id", DeviceUtil.getIMEI(thanosContext.getAppContext()));
                params.put("phone", thanosContext.getPhone());
                params.put("city", thanosContext.getCity());
                params.put("modules", cacheInfo.toString());
                params.put("thanos_version", "1.4.32");
                // bundle_type is "1" only in the ENV_PRE environment and "0" otherwise.
                params.put("bundle_type", env == DebugProperties.ENV_PRE ? "1" : "0");
                if (!TextUtils.isEmpty(repeatKey)) {
                    params.put("repeat_key", repeatKey);
                }
                LogUtil.log("DownloadService 请求配置文件" + params);
                String baseUrl;
                // The test environment posts over plain HTTP to port 9006 on a host read from the
                // aam.thanos.dev.host system property, with a fixed default host. Every other
                // environment uses the HTTPS base.
                if (env == DebugProperties.ENV_TEST) {
                    baseUrl = "http://" + System.getProperty("aam.thanos.dev.host", "203.0.113.15") + ":9006";
                } else {
                    baseUrl = "https://thanos.example";
                }
                result = HttpUtil.getInstance().postForm(baseUrl + ThanosConstants.UPDATE_API_URL, params);
                LogUtil.log("DownloadService 下载配置成功：" + result);
                ThanosOmegaReporter.trackEngineInitEnd(ThanosOmegaReporter.REQUEST_UPDATE_KEY, ThanosOmegaReporter.SUCCESS);
            } catch (Throwable e) {
                LogUtil.log("DownloadService 下载错误", e);
                mContext = null;
                ThanosOmegaReporter.trackEngineInitEnd(ThanosOmegaReporter.REQUEST_UPDATE_KEY, ThanosOmegaReporter.FAILED);
                return;
            }

            // An empty reply is skipped without parsing. notifyCompleteOnce is reached only if
            // parsing and processThanosConfig return normally, so a non-zero reply code, which
            // makes processThanosConfig throw, leaves it uncalled.
            if (!TextUtils.isEmpty(result)) {
                try {
                    ThanosConfig thanosConfig = ThanosConfig.parseFromJsonStr(result);
                    processThanosConfig(mContext, thanosConfig);
                    ThanosBundleManager.notifyCompleteOnce();
                } catch (Exception e) {
                    LogUtil.log("DownloadService 解析下载文件错误", e);
                }
            }
            mContext = null;
        }
    }

    /**
     * Each call starts a new thread named DownloadThanos and returns at once; the work happens in
     * DownloadTask.run.
     */
    protected static void startDownload(@NonNull Context context) {
        LogUtil.log("DownloadService start download");

        try {
            Thread thread = new Thread(new DownloadTask(context));
            thread.setName("DownloadThanos");
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks ThanosBundleManager to roll the module back and records the outcome under
     * ROLLBACK_BUNDLE_KEY. A failure is logged and reported, not rethrown, so later modules in the
     * reply still run.
     */
    private static void rollbackBundle(@NonNull ThanosConfig.DataBean dataBean) {
        ThanosOmegaReporter.trackEngineInitBegin(ThanosOmegaReporter.ROLLBACK_BUNDLE_KEY, dataBean.getModuleCode(), dataBean.getBundleVersion());
        try {
            ThanosBundleManager.rollbackBundle(dataBean.getModuleCode());
        } catch (Exception e) {
            ThanosOmegaReporter.trackEngineInitEnd(ThanosOmegaReporter.ROLLBACK_BUNDLE_KEY,
                    ThanosOmegaReporter.FAILED, dataBean.getModuleCode(), dataBean.getBundleVersion());
            LogUtil.log("DownloadService 回滚失败：" + dataBean, e);
            return;
        }
        ThanosOmegaReporter.trackEngineInitEnd(ThanosOmegaReporter.ROLLBACK_BUNDLE_KEY,
                ThanosOmegaReporter.SUCCESS, dataBean.getModuleCode(), dataBean.getBundleVersion());
        LogUtil.log("DownloadService 回滚成功：" + dataBean);
    }

    /**
     * Updates one module, using the module's cache directory as the live copy and a temp directory
     * as the staging area. Steps run in order: download, unzip, read the staged config, then
     * merge-and-copy for an incremental bundle or replace for a full bundle, and finally parse the
     * cache directory. A failed download, unzip, merge, copy or rename returns early, so none of
     * the later steps run.
     */
    private static void downloadBundle(@NonNull ThanosConfig.DataBean dataBean) {
        if (dataBean == null || TextUtils.isEmpty(dataBean.getModuleCode())) {
            return;
        }

        //原来的cache文件夹
        File cacheBundleDir = PathUtils.getModuleCacheDir(dataBean);

        //新的临时bundle文件夹
        File tempBundleDir = PathUtils.getModuleTempDir(dataBean);

        //如果这个临时文件存在，删除
        if (tempBundleDir.exists()) {
            // mkdirs returns false for a directory that already exists, so a leftover temp
            // directory from an earlier run is removed first.
            try {
                FileUtils.deleteDirectory(tempBundleDir);
            } catch (IOException e) {
            }
        }

        //建立临时文件文件夹 临时文件创建失败就直接下一个
        if (!tempBundleDir.mkdirs()) {
            // Without a staging directory the module is skipped, and processThanosConfig moves on
            // to the next entry.
            return;
        }

        //下载到bundle.zip到临时文件夹 如果失败都返回null
        File bundleZipFile = downloadBundleZip(dataBean, tempBundleDir);
        // A null zip means the download failed, and any retries have already been started from
        // inside downloadBundleZip.
        if (bundleZipFile == null) {
            return;
        }

        //立即解压到临时文件夹 如果失败都下一个模块
        boolean unzipSuccess = unzipBundle(dataBean, tempBundleDir, bundleZipFile);
        if (!unzipSuccess) {
            return;
        }

        LogUtil.log("DownloadService 模块解压成功:" + dataBean + ",moduleZipFile:" + bundleZipFile.getAbsolutePath());

        try {

            String localConfigStr = ThanosBundleManager.readConfigFromDir(tempBundleDir);
            JSONObject tempLocalBundleConfig = new JSONObject(localConfigStr);

            // optInt yields 0 when isIncrement is missing, so such bundles take the full-bundle
            // branch.
            int isIncrement = tempLocalBundleConfig.optInt("isIncrement");
            if (isIncrement == 1) {  //这是增量包
                ThanosOmegaReporter.trackEngineInitBegin(ThanosOmegaReporter.MERGE_INCREMENT_BUNDLE_KEY, dataBean.getModuleCode(), dataBean.getBundleVersion());
                ThanosOmegaReporter.trackEngineInitBegin(ThanosOmegaReporter.UPDATE_CONFIG_INFO_KEY, dataBean.getModuleCode(), dataBean.getBundleVersion());
                // The merged config is written into the temp directory first; copyFiles then
                // copies the temp contents into the cache directory.
                boolean mergeSuccess = mergeBundleConfig(cacheBundleDir, tempBundleDir, tempLocalBundleConfig);
                if (!mergeSuccess) {
                    ThanosOmegaReporter.trackEngineInitEnd(ThanosOmegaReporter.UPDATE_CONFIG_INFO_KEY,
                        ThanosOmegaReporter.FAILED, dataBean.getModuleCode(), dataBean.getBundleVersion());
                    ThanosOmegaReporter.trackEngineInitEnd(ThanosOmegaReporter.MERGE_INCREMENT_BUNDLE_KEY,
                        ThanosOmegaReporter.FAILED, dataBean.getModuleCode(), dataBean.getBundleVersion());
                    return;
                } else {
                    ThanosOmegaReporter.trackEngineInitEnd(ThanosOmegaReporter.UPDATE_CONFIG_INFO_KEY,
                        ThanosOmegaReporter.SUCCESS, dataBean.getModuleCode(), dataBean.getBundleVersion());
                }
                try {
                    FileUtils.copyFiles(tempBundleDir, cacheBundleDir);
                } catch (Exception e) {
                    ThanosOmegaReporter.trackEngineInitEnd(ThanosOmegaReporter.MERGE_INCREMENT_BUNDLE_KEY,
                        ThanosOmegaReporter.FAILED, dataBean.getModuleCode(), dataBean.getBundleVersion());
                    return;
                }
                ThanosOmegaReporter.trackEngineInitEnd(ThanosOmegaReporter.MERGE_INCREMENT_BUNDLE_KEY,
                    ThanosOmegaReporter.SUCCESS, dataBean.getModuleCode(), dataBean.getBundleVersion());
            } else {//这是全量包
                // A full bundle replaces the cache directory by renaming the staging directory
                // onto it.
                boolean copySuccess = copyFullBundle(cacheBundleDir, tempBundleDir);
                if (!copySuccess) {
                    return;
                }
            }
        } catch(Exception e){
        }

        // An exception thrown while reading or merging the staged config is swallowed by the catch
        // above, so parsing still runs on whatever the cache directory then holds. Parse failures
        // are logged inside parseModule.
        boolean parseSuccess = parseModule(dataBean, cacheBundleDir);
        if(!parseSuccess){
            return;
        }
        LogUtil.log("DownloadService 模块解析成功：" + dataBean);
        return;
    }


    /**
     * Deletes the existing cache directory, then renames the staging directory onto it as a single
     * move rather than a file-by-file copy. Returns false only when the rename fails.
     */
    private static boolean copyFullBundle(File cacheBundleDir, File tempBundleDir){
        //如果这是个全量包
        LogUtil.log("DownloadService 下载到全量包！！");

        //如果原来的cache存在 直接删除
        if (cacheBundleDir.exists()) {
            try {
                FileUtils.deleteDirectory(cacheBundleDir);
            } catch (IOException e) {
            }
        }
        LogUtil.log("DownloadService 删除旧的模块文件夹！！");

        //把旧的cache 文件夹 覆盖
        boolean renameSuccess = tempBundleDir.renameTo(cacheBundleDir);
        if(!renameSuccess){
            return false;
        }
        LogUtil.log("DownloadService copy 完成！！");
        return true;
    }

    /**
     * Combines the cached config's urlList with the incremental one, keyed by remotePath. An
     * incoming entry replaces a cached one, and the file named by the old entry's localPath is
     * then deleted from the cache directory. For example, cached {a: a_v1.js, b: b.js} plus
     * incoming {a: a_v2.js} deletes a_v1.js and yields {a: a_v2.js, b: b.js}. Top-level fields
     * come from the incremental config, and the result replaces the config file in the temp
     * directory.
     */
    private static boolean mergeBundleConfig(File cacheBundleDir, File tempBundleDir, JSONObject tempLocalBundleConfig){
        LogUtil.log("DownloadService 下载到增量包！！");

        Map<String, JSONObject> finalMap = new HashMap<String, JSONObject>();

        String originBundleConfig = "";
        try {
            // An unreadable cached config fails the merge. An empty one skips merging, leaves the
            // staged config unchanged, and still returns true.
            originBundleConfig = ThanosBundleManager.readConfigFromDir(cacheBundleDir);
        } catch (IOException e) {
            return false;
        }

        try {
            if(!TextUtils.isEmpty(originBundleConfig)){
                LogUtil.log("DownloadService originConfig:" + originBundleConfig);

                JSONArray tempUrlList = tempLocalBundleConfig.optJSONArray("urlList");

                // With no incoming entries nothing is merged or rewritten, and the merge still
                // counts as successful.
                if(tempUrlList == null || tempUrlList.length() <= 0){//增量文件信息不对 直接下个
                    return true;
                }

                JSONObject originObj = new JSONObject(originBundleConfig);
                JSONArray originUrlList = originObj.optJSONArray("urlList");

                //把原来的信息先写进map
                if(originUrlList != null && originUrlList.length() > 0){
                    // Cached entries that are not objects or have no remotePath are left out of
                    // the merged list.
                    for(int i=0;i<originUrlList.length();i++){
                        JSONObject obj = originUrlList.optJSONObject(i);

                        if(obj == null){
                            continue;
                        }

                        String remotePath = obj.optString("remotePath");
                        if(TextUtils.isEmpty(remotePath)){
                            continue;
                        }
                        finalMap.put(remotePath, obj);
                    }
                }

                //把新传的信息覆盖过去
                for(int i=0;i<tempUrlList.length();i++){
                    JSONObject obj = tempUrlList.optJSONObject(i);

                    if(obj == null){
                        continue;
                    }

                    String remotePath = obj.optString("remotePath");
                    if(TextUtils.isEmpty(remotePath)){
                        continue;
                    }

                    if(finalMap.containsKey(remotePath)){//如果已经有老的 先删除老的
                        JSONObject oldUrlInfo = finalMap.get(remotePath);
                        if(oldUrlInfo != null){
                            String localPath = oldUrlInfo.optString("localPath");
                            if(!TextUtils.isEmpty(localPath)){
                                // localPath is resolved relative to the cache directory, not the
                                // temp directory.
                                File file = new File(cacheBundleDir,localPath);
                                //删除老的文件
                                if(file.exists()){
                                    file.delete();
                                }
                            }

                        }
                    }

                    //把最新的写进去
                    finalMap.put(remotePath, obj);
                }

                //最后转为list 并且写入原来的修改文件中
                JSONArray finalArray = new JSONArray();
                // HashMap iteration order is unspecified, so the merged urlList does not keep the
                // original entry order.
                for (Map.Entry<String, JSONObject> entry : finalMap.entrySet()) {
                    finalArray.put(entry.getValue());
                }

                tempLocalBundleConfig.put("urlList", finalArray);

                String finalData = tempLocalBundleConfig.toString();

                // The staged config file is removed first and then rewritten with the merged text;
                // if the removal fails, the merge fails.
                boolean isSuccess = ThanosBundleManager.removeConfigFromDir(tempBundleDir);
                if(!isSuccess){
                    return false;
                }
                LogUtil.log("DownloadService 合并完成！！" + finalData);

                FileUtils.write(finalData,ThanosBundleManager.getConfigFileFromDir(tempBundleDir));
                LogUtil.log("DownloadService 写入原配置文件完成！！" + finalData);
            }
        } catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * Re-reads the module from its cache directory through ThanosBundleManager; any exception is
     * logged and turned into false.
     */
    private static boolean parseModule(@NonNull ThanosConfig.DataBean dataBean , File cacheBundleDir){
        LogUtil.log("DownloadService 模块开始解析：" + dataBean);
        try {
            ThanosBundleManager.parseModuleFromDir(cacheBundleDir);
        } catch (Exception e) {
            LogUtil.log("DownloadService 模块解析失败：" + dataBean, e);
            return false;
        }
        return true;
    }

    /**
     * Unzips the staged bundle.zip into the same temp directory. Any Throwable counts as failure,
     * and on failure the temp directory is emptied and FAILED is reported.
     */
    private static boolean unzipBundle(@NonNull ThanosConfig.DataBean dataBean , File tempBundleDir, File bundleZipFile){
        ThanosOmegaReporter.trackEngineInitBegin(ThanosOmegaReporter.UNZIP_BUNDLE_KEY, dataBean.getModuleCode(), dataBean.getBundleVersion());
        LogUtil.log("DownloadService 模块开始解压：" + dataBean);

        boolean unzipSuccess = false;
        try {
            unzipSuccess = FileUtils.unzip(bundleZipFile, tempBundleDir, null);
        }catch (Throwable t){
            LogUtil.log("DownloadService 解压异常", t);
        }

        if (!unzipSuccess) {
            LogUtil.log("DownloadService 模块解压失败:" + dataBean);
            try {
                FileUtils.cleanDirectory(tempBundleDir);
            } catch (IOException e) {
            }
            ThanosOmegaReporter.trackEngineInitEnd(ThanosOmegaReporter.UNZIP_BUNDLE_KEY,
                    ThanosOmegaReporter.FAILED, dataBean.getModuleCode(), dataBean.getBundleVersion());
            return false;
        } else {
            ThanosOmegaReporter.trackEngineInitEnd(ThanosOmegaReporter.UNZIP_BUNDLE_KEY,
                    ThanosOmegaReporter.SUCCESS, dataBean.getModuleCode(), dataBean.getBundleVersion());
        }
        return true;
    }

    /**
     * Downloads the module zip to bundle.zip in the temp directory. On failure the partial file is
     * deleted; while getRetryCount() is below 2, retry() is called and downloadBundle restarts the
     * whole module update recursively. This call returns null either way, so the outer
     * downloadBundle stops and only the nested call can install the module.
     */
    private static File downloadBundleZip(@NonNull ThanosConfig.DataBean dataBean, File tempBundleDir){
        ThanosOmegaReporter.trackEngineInitBegin(ThanosOmegaReporter.DOWNLOAD_BUNDLE_KEY, dataBean.getModuleCode(), dataBean.getBundleVersion());
        File bundleFile = new File(tempBundleDir, "bundle.zip");
        LogUtil.log("DownloadService 开始下载：" + dataBean);
        try {
            HttpUtil.getInstance().download(dataBean.getUrl(), bundleFile);
            LogUtil.log("DownloadService 模块下载成功：" + dataBean);
            ThanosOmegaReporter.trackEngineInitEnd(ThanosOmegaReporter.DOWNLOAD_BUNDLE_KEY,
                    ThanosOmegaReporter.SUCCESS, dataBean.getModuleCode(), dataBean.getBundleVersion());
        }catch (Exception e){
            bundleFile.delete();
            ThanosOmegaReporter.trackEngineInitEnd(ThanosOmegaReporter.DOWNLOAD_BUNDLE_KEY,
                    ThanosOmegaReporter.FAILED, dataBean.getModuleCode(), dataBean.getBundleVersion());
            //大于设定的最大尝试次数
            if (dataBean.getRetryCount() >= 2) {
                LogUtil.log("DownloadService 模块下载失败：" + dataBean, e);
                return null;
            }
            dataBean.retry();
            // the retry runs the whole update of this module again; this run stops here
            downloadBundle(dataBean);
            return null;
        }
        return bundleFile;
    }

    /**
     * Throws with the reply's errmsg when its code is non-zero, which aborts every module and is
     * caught in run. Otherwise the repeat key is stored for the next request, and modules are
     * handled one after another on the calling thread.
     */
    private static void processThanosConfig(@NonNull Context context, @NonNull ThanosConfig thanosConfig) throws Exception {
        if (thanosConfig.getCode() != 0) {
            throw new Exception(thanosConfig.getErrmsg());
        }
        String repeatKey = thanosConfig.getRepeatKey();
        if (!TextUtils.isEmpty(repeatKey)) {
            SharedPreferencesUtils.with(context.getApplicationContext()).putString(ThanosConstants.SP_REPEATKEY, repeatKey);
        }
        for (ThanosConfig.DataBean dataBean : thanosConfig.getData()) {
            // A bundle version equal to the literal "10000000" sends the module to rollback
            // instead of download.
            if ("10000000".equals(dataBean.getBundleVersion())) {
                rollbackBundle(dataBean);
            } else {
                downloadBundle(dataBean);
            }
        }
    }
}
