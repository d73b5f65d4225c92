package com.didi.thanos.debug;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.didi.thanos.debug.qr.CaptureExtendActivity;
import com.didi.thanos.weex.ThanosBridge;
import com.didi.thanos.weex.debug.DebugActivity;
import com.didi.thanos.weex.debug.DebugProperties;
import com.didi.thanos.weex.manager.ThanosBundleManager;
import com.didi.thanos.weex.util.FileUtils;
import com.didi.thanos.weex.util.HttpUtil;
import com.didi.thanos.weex.util.ThanosConstants;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalDebugActivity extends DebugActivity {
    /**
     * Request code that marks results coming back from the QR scan activity.
     */
    private final static int SCAN = 1001;

    /**
     * Compares canonical paths, with a separator added to the base so a sibling such as
     * debugThanosOld is not taken as inside debugThanos. The base itself also counts as outside,
     * so an empty module name, which resolves to the base, is rejected, and so is a name like
     * ../x, which resolves outside it.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup rootView = (ViewGroup) findViewById(R.id.thanos_debug_root_view);
        LayoutInflater inflater = LayoutInflater.from(this);
        View debugLayout = inflater.inflate(R.layout.thanos_debug_extend_view, null, false);
        rootView.addView(debugLayout);
        //初始化按钮和相关事件
        debugLayout.findViewById(R.id.debug_open_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ExternalDebugActivity.this, CaptureExtendActivity.class), SCAN);
            }
        });
        debugLayout.findViewById(R.id.debug_open_view_debug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ExternalDebugActivity.this, DebugViewActivity.class));
            }
        });

        ((TextView) debugLayout.findViewById(R.id.debug_thanos_version)).setText(String.format("ThanosVersion:%s\nWeexSDK:%s", "1.4.23", WXEnvironment.WXSDK_VERSION));
        debugLayout.findViewById(R.id.debug_open_module_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ExternalDebugActivity.this, DebugModuleList.class));
            }
        });

        Switch offlineSwitch = (Switch) findViewById(R.id.debug_offline_switch);
        // The offline switch starts from ThanosHook's static flag and writes changes back through
        // changeOfflineMode; the refresh switch below is persisted through DebugProperties.
        offlineSwitch.setChecked(ThanosHook.sOfflineClosed);
        offlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ThanosHook.changeOfflineMode(isChecked);
            }
        });

        Switch refreshSwitch = (Switch) findViewById(R.id.debug_refresh_switch);
        refreshSwitch.setChecked(DebugProperties.getRefreshBtnShow(this));
        refreshSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugProperties.setRefreshBtnShow(ExternalDebugActivity.this, isChecked);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == SCAN) {
            String result = data.getStringExtra(CaptureExtendActivity.EXTRA_RESULT);
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
            // A URL with no query string still reaches the routing branch, because the parameter
            // set is then empty rather than null.
            if (URLUtil.isNetworkUrl(result) || result.startsWith("thanos://")) {
                Uri resultUri = Uri.parse(result);
                Set<String> uriValues = resultUri.getQueryParameterNames();
                if (uriValues != null) {

                    // A _wx_devtool parameter turns on Weex remote debugging through that proxy
                    // URL and reloads the engine instead of opening a page.
                    if (uriValues.contains("_wx_devtool")) {
                        WXEnvironment.sRemoteDebugProxyUrl = resultUri.getQueryParameter("_wx_devtool");
                        WXEnvironment.sDebugServerConnectable = true;
                        WXSDKEngine.reload();
                    } else {
                        // Falls back to the Thanos debug activity when no Thanos page route
                        // accepts the URL.
                        if (!ThanosBridge.routeToThanosPageWithUrl(this, result, null)) {
                            ThanosHook.startThanosDebugActivity(this, result);
                        }
                    }

                }

            } else {
                try {
                    // A result that is not a URL must be JSON; anything else throws a
                    // JSONException, which is only printed.
                    JSONObject resultJson = new JSONObject(result);
                    String url = resultJson.optString("cdn_address");
                    int type = resultJson.optInt("selftesting_type");

                    // optInt reads a missing type as 0, so such a result takes the download path.
                    if (type == 1) {//直接加载远程url
                        ThanosHook.startThanosDebugActivity(this, url);
                    } else {
                        //下载到指定目录
                        Application context = this.getApplication();
                        File filesDir = context.getFilesDir();
                        final File debugFilesDir = new File(filesDir, "debugThanos");
                        if (!debugFilesDir.exists()) {
                            debugFilesDir.mkdirs();
                        }


                        // The temp directory is created or emptied on the calling thread before
                        // the download starts, so each unzip begins in an empty directory.
                        final File tempDebugDir = new File(debugFilesDir, "tempDebugDir");
                        if (!tempDebugDir.exists()) {
                            tempDebugDir.mkdirs();
                        } else {
                            try {
                                FileUtils.cleanDirectory(tempDebugDir);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        final File zipFile = new File(debugFilesDir, "testFiles.zip");
                        // Network and file work run on a separate thread. Every failure inside it,
                        // including a rejected module name, is only printed, and nothing reports
                        // completion back to the screen.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //开始下载
                                try {
                                    HttpUtil.getInstance().download(url, zipFile);
                                    FileUtils.unzip(zipFile, tempDebugDir, null);
                                    File confFile = new File(tempDebugDir, ThanosConstants.LOCAL_CONFIG_NAME);
                                    String configContent = FileUtils.readFile(confFile);
                                    JSONObject configJson = new JSONObject(configContent);
                                    String moduleName = configJson.optString("moduleName");
                                    File currentModuleDir = new File(debugFilesDir, moduleName);
                                    // The module name comes from the downloaded config, so it must
                                    // resolve to a directory strictly inside debugThanos before
                                    // anything there is emptied or replaced.
                                    if (!isInsideDir(debugFilesDir, currentModuleDir)) {
                                        throw new IOException("Invalid module name: " + moduleName);
                                    }
                                    if (currentModuleDir.exists()) {//每次更新先删一遍
                                        FileUtils.cleanDirectory(currentModuleDir);
                                    }
                                    // Moves the freshly unzipped files into place as the module
                                    // directory, which is then parsed as a module.
                                    tempDebugDir.renameTo(currentModuleDir);
                                    ThanosBundleManager.parseModuleFromDir(currentModuleDir);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
