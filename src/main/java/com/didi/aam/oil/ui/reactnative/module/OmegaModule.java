/*
 * Bridges React Native JavaScript, under the module name "Omega", to native helpers. It forwards
 * tracking events to OilVoiceHelper, opens pages through OilVoiceHelper.routeToThanosPage, and
 * reads warning counts through ReactBridge. It signs HTTP requests with RequestSigner and returns
 * the signature and an extended URL in a map. It also shows an oil-gun binding dialog: the user's
 * choice is sent to a save endpoint, and the promise resolves with the chosen guns or with null.
 * Every result goes back to JavaScript through a Promise.
 */
package com.didi.aam.oil.ui.reactnative.module;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.didi.aam.thanos.api.ThanosApi;
import com.didi.aam.thanos.bean.BeanBindOilGunSave;
import com.didi.aam.thanos.network.ApiCallback;
import com.didi.aam.thanos.network.ServiceFactory;
import com.didi.aam.thanos.widget.OilGunBindDialog;
import com.didi.aam.common.log.OilVoiceHelper;
import com.didi.aam.common.log.CommonUtils;
import com.didi.aam.common.log.ReactBridge;
import com.didi.aam.common.log.UrlConfig;
import com.didi.security.wireless.adapter.RequestSigner;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

@ReactModule(name = OmegaModule.NAME)
public class OmegaModule extends ReactContextBaseJavaModule {

    static final String NAME = "Omega";
    /**
     * The same context the superclass holds. Kept here for the ReactBridge, OilVoiceHelper and
     * CommonUtils calls below.
     */
    private ReactApplicationContext mReactApplicationContext;

    public OmegaModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactApplicationContext = reactContext;
        // This hands the context to ReactBridge through a static field, so each new module
        // instance replaces the previous one.
        ReactBridge.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Empty or null event names are dropped before any work is done. Every value is copied into a
     * plain map and read with getString.
     */
    @ReactMethod
    public void trackEvent(String event, ReadableMap map) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        try {
            Map<String, Object> param = new HashMap<>();
            // A null map throws here inside the try, so the event is dropped silently. If reading
            // any one key throws, the whole event is lost, not just that key.
            ReadableMapKeySetIterator iterator = map.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                param.put(key, map.getString(key));
            }
            OilVoiceHelper.trackEvent(event, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores dutyId in OilVoiceHelper.duty as a decimal string (7 becomes "7") before routing, so
     * the value is set before the one-step-pay page opens.
     */
    @ReactMethod
    public void toThanosOneStepView(int dutyId) {
        //打开快速付款页面
        OilVoiceHelper.duty = "" + dutyId;
        OilVoiceHelper.routeToThanosPage(getReactApplicationContext(), UrlConfig.PageUrl.buildPageUrl("one-step-pay/index.html") + "?_thanos=1");
    }

    /**
     * 跳转到推单快速付款页面
     */
    @ReactMethod
    public void toThanosOneStepViewPullOrder(int dutyId) {
        //打开快速付款页面
        OilVoiceHelper.duty = "" + dutyId;
        // Same as toThanosOneStepView except for the page path, which is one-step-pay-auto.
        OilVoiceHelper.routeToThanosPage(getReactApplicationContext(), UrlConfig.PageUrl.buildPageUrl("one-step-pay-auto/index.html") + "?_thanos=1");
    }

    @ReactMethod
    public void toThanosFireWarningPage() {
        // The fire and risk-car pages share one list page and differ only in the type query value,
        // fire or risk_car.
        OilVoiceHelper.routeToThanosPage(getReactApplicationContext(), UrlConfig.PageUrl.buildPageUrl("safety-warning-list/index.html") + "?_thanos=1&type=fire");
    }

    @ReactMethod
    public void toThanosRiskCarWarningPage() {
        // Must keep the same base page and _thanos=1 flag as toThanosFireWarningPage. Only the
        // type value changes.
        OilVoiceHelper.routeToThanosPage(getReactApplicationContext(), UrlConfig.PageUrl.buildPageUrl("safety-warning-list/index.html") + "?_thanos=1&type=risk_car");
    }

    /**
     * The url is routed exactly as given. No _thanos flag or other parameter is added here.
     */
    @ReactMethod
    public void toThanosPage(String url) {
        //打开指定的Web页面
        OilVoiceHelper.routeToThanosPage(getReactApplicationContext(), url);
    }

    @ReactMethod
    public void getFireWarningCount(Promise promise) {
        // Resolves synchronously with whatever ReactBridge returns for the application context.
        promise.resolve(ReactBridge.getFireWarningCount(mReactApplicationContext));
    }

    @ReactMethod
    public void getRiskCarWarningCount(Promise promise) {
        promise.resolve(ReactBridge.getRiskCarWarningCount(mReactApplicationContext));
    }

    /**
     * http请求加签
     */
    @ReactMethod
    public void httpWithSignature(String url, String params, Promise promise) {
        // Without a promise there is nothing to report back to, so signing is skipped entirely.
        if(promise == null){
            return;
        }
        // An empty or null url still resolves with all three keys: empty sigKey and sigValue, and
        // sigUrl set to the url as passed.
        if (TextUtils.isEmpty(url)) {
            promise.resolve(createHttpSignature("", "", url));
            return;
        } else {
            // The params are wrapped as a form-urlencoded body only to get the bytes that are
            // signed together with the url; a bodyless request (null params) signs no body bytes.
            RequestBody body = params == null ? null : RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), params);
            // Stays null if params is null or if writing the body fails. In both cases the url is
            // signed as if it had no body.
            byte[] byteArray = null;
            if (body != null) {
                Buffer buff = new Buffer();
                try {
                    body.writeTo(buff);
                    byteArray = buff.readByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The signature covers the url plus the exact body bytes. JavaScript must send the
            // same params string it passed here, or the bytes differ from what was signed.
            String signature = RequestSigner.normalizeOrDefault(RequestSigner.sign(url, byteArray));
            String host = RequestSigner.extractHostPath(url);
            // Adds the extracted host path as a wsgenv query parameter. For "/p?a=1" with host
            // path v, the result is "/p?a=1&wsgenv=v".
            String completeUrl = appendUrl(url, "wsgenv", host);
            // The map's sigKey is the literal "wsgsig", sigValue is the signature, and sigUrl is
            // the url with wsgenv appended.
            promise.resolve(createHttpSignature("wsgsig", signature, completeUrl));
        }
    }

    /**
     * Chooses "?" when the url has no query yet and "&" otherwise. If the name or the value is
     * empty, the url comes back unchanged. The value is appended without encoding.
     */
    private String appendUrl(String url, String paramName, String paramValue) {
        if (!TextUtils.isEmpty(paramName) && !TextUtils.isEmpty(paramValue)) {
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            if (sb.indexOf("?", 0) < 0) {
                sb.append("?");
            } else {
                sb.append("&");
            }
            sb.append(paramName).append("=").append(paramValue);
            return sb.toString();
        }
        return url;


    }

    /**
     * Builds the map the signing promise resolves with. Its keys are sigKey, sigValue and sigUrl.
     */
    private WritableMap createHttpSignature(String sigKey, String sigValue, String sigUrl) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("sigKey", sigKey);
        writableMap.putString("sigValue", sigValue);
        writableMap.putString("sigUrl", sigUrl);
        return writableMap;
    }

    /**
     * Missing or empty oil names, or a missing gun map, resolve at once with an empty map and no
     * dialog is shown. Otherwise the promise is resolved only from saveGuns, after the dialog's
     * save listener fires.
     */
    @ReactMethod
    public void bindOilGun(final ReadableArray oilNames, ReadableMap gunNosByOil, ReadableMap selectedGunMap, final ReadableMap oilNameToOilNoMap, final Promise promise) {
        if (oilNames == null || oilNames.size() == 0 ||
                gunNosByOil == null ||
                selectedGunMap == null) {
            promise.resolve(Arguments.createMap());
            return;
        }
        // The size check above guarantees that get(0) below exists, so the first oil name is
        // preselected in the dialog.
        List<String> oilNameList = readableArray2List(oilNames);
        Map<String, List<String>> cacheData = readableMap2Map(gunNosByOil);
        Map<String, List<String>> selectedGun = readableMap2Map(selectedGunMap);
        // The current activity is cast to FragmentActivity, so this method needs a
        // FragmentActivity host.
        OilGunBindDialog.newInstance((FragmentActivity) getCurrentActivity())
                .setOilNames(oilNameList)
                .setSelectedOil(oilNameList.get(0))
                .setGunNosByOil(cacheData)
                .setSelectedGunNos(selectedGun)
                .setSaveListener(new OilGunBindDialog.OnSaveGunListener() {
                    @Override
                    public void onSaveGunNo(Map<String, List<String>> data) {
                        // Builds the JavaScript result and the request body from the same map, so
                        // both hold the same oil entries. The result is held back until the server
                        // reply decides whether it is returned.
                        WritableMap result = buildResult(data, oilNameToOilNoMap);
                        JSONArray json = buildParam(data, oilNameToOilNoMap);
                        saveGuns(json, promise, result);
                    }
                })
                .show();
    }

    /**
     * The map keys are oil names. The oil number is looked up
     * through oilNameToOilNoMap. For example, {"92#": ["1", "2"]} becomes {oilGuns: [{gunNos:
     * ["1", "2"], oilName: "92#", oilNo: map["92#"]}]}.
     */
    private WritableMap buildResult(Map<String, List<String>> gunNoByOils, ReadableMap oilNameToOilNoMap) {
        WritableMap currentOilGunMap = Arguments.createMap();
        WritableArray oilGunList = Arguments.createArray();//获取oilGunList
        Set<String> oilNames = gunNoByOils.keySet();
        for (String oilName : oilNames) {
            WritableMap oilGunMap = Arguments.createMap();
            List<String> gunNoList = gunNoByOils.get(oilName);
            WritableArray gunNoArray = list2WritableArray(gunNoList);
            oilGunMap.putArray("gunNos", gunNoArray);
            oilGunMap.putString("oilName", oilName);
            oilGunMap.putString("oilNo", oilNameToOilNoMap.getString(oilName));
            oilGunList.pushMap(oilGunMap);
        }
        currentOilGunMap.putArray("oilGuns", oilGunList);
        return currentOilGunMap;
    }

    /**
     * Mirrors buildResult as a fastjson array for the request body. Each entry has the same
     * gunNos, oilName and oilNo fields.
     */
    private JSONArray buildParam(Map<String, List<String>> gunNoByOils, ReadableMap oilNameToOilNoMap) {
        JSONArray oilGunList = new JSONArray();//获取oilGunList
        Set<String> oilNames = gunNoByOils.keySet();
        for (String oilName : oilNames) {
            JSONObject oilGunMap = new JSONObject();
            List<String> gunNoList = gunNoByOils.get(oilName);
            oilGunMap.fluentPut("gunNos", gunNoList);
            oilGunMap.fluentPut("oilName", oilName);
            oilGunMap.fluentPut("oilNo", oilNameToOilNoMap.getString(oilName));
            oilGunList.add(oilGunMap);
        }
        return oilGunList;
    }

    /**
     * Reads every element with getString, so the array must hold strings. An empty array gives an
     * empty list.
     */
    private List<String> readableArray2List(ReadableArray readableArray) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < readableArray.size(); i++) {
            result.add(readableArray.getString(i));
        }
        return result;
    }

    private WritableArray list2WritableArray(List<String> list) {
        WritableArray result = Arguments.createArray();
        for (String s : list) {
            result.pushString(s);
        }
        return result;
    }

    /**
     * Every value must be an array of strings. Each key maps to its converted list, and the result
     * holds exactly the input's keys.
     */
    private Map<String, List<String>> readableMap2Map(ReadableMap readableMap) {
        Map<String, List<String>> result = new HashMap<>();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            List<String> list = readableArray2List(readableMap.getArray(key));
            result.put(key, list);
        }
        return result;
    }

    /**
     * Posts the entries under the key oilGuns to the energy/saas/user/guns/save service path.
     * JavaScript sees success as the built result map and any failure as null.
     */
    private void saveGuns(JSONArray jsonArray, final Promise promise, final WritableMap writableMap) {
        Map<String, Object> params = new HashMap<>();
        params.put("oilGuns", jsonArray);
        ThanosApi gunNoBind = ServiceFactory.createService(ThanosApi.class, "energy/saas/user/guns/save");
        gunNoBind.bindOilGunSave(params, new ApiCallback<BeanBindOilGunSave>() {
            @Override
            public void onReqSuccess(BeanBindOilGunSave response) {
                // Only a response whose data reports saved as true counts as success. A null
                // response or null data falls into the failure branch.
                if (response != null && response.data != null && response.data.saved) {
                    promise.resolve(writableMap);
                    Toast.makeText(getCurrentActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    promise.resolve(null);
                    Toast.makeText(getCurrentActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailure(int errcode, String errmsg) {
                // A transport or server error also resolves with null rather than rejecting, and
                // the server message is added to the toast.
                promise.resolve(null);
                Toast.makeText(getCurrentActivity(), "保存失败：" + errmsg, Toast.LENGTH_SHORT).show();

            }
        });
    }

    @ReactMethod
    public void requestAlertUnreadMessageCount() {
        // 同步告警红点数据
        OilVoiceHelper.refreshUnreadCount(mReactApplicationContext);
    }

    @ReactMethod
    public void getVersionName(Promise promise){
        // Resolves with the version name CommonUtils reads for the application context.
        promise.resolve(CommonUtils.getAppVersionName(mReactApplicationContext));
    }
}
