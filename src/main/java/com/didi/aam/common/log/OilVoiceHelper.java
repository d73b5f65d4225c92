/*
 * Static helpers for the station app. Identity values held in static fields are stamped onto
 * analytics events, JSON trees become plain maps and lists, and order items become spoken
 * announcement text. Speech runs through one static queue: tasks play one at a time under the
 * speaking flag, and each callback clears the flag and pulls the next task. Unread alert counts
 * are fetched from the server, stored, and pushed to React Native as device events.
 */
package com.didi.aam.common.log;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.didi.aam.App;
import com.didi.aam.DIDIApplication;
import com.didi.aam.oil.service.speech.SpeechCallback;
import com.didi.aam.oil.service.speech.TextSpeechTask;
import com.didi.aam.thanos.api.ThanosApi;
import com.didi.aam.thanos.bean.BaseBean;
import com.didi.aam.thanos.bean.BeanMessageCountList;
import com.didi.aam.thanos.bean.BeanOilOrderList;
import com.didi.aam.thanos.network.ApiCallback;
import com.didi.aam.thanos.network.ServiceFactory;
import com.didi.thanos.weex.ThanosBridge;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OilVoiceHelper {

    /**
     * trackEvent copies these into every event; they start empty.
     */
    public static String storeId = "";
    public static String realName = "";
    public static String duty = "";

    public static String lastSpeechText = "";

    // 播放
    public static boolean speaking;

    // 待语音队列
    public static LinkedList<TextSpeechTask> speechQueue = new LinkedList<>();

    public static String getLoginToken() {
        if (com.didi.unifylogin.api.LoginApi.getUserInfo() != null) {
            return com.didi.unifylogin.api.LoginApi.getUserInfo().getToken();
        }
        return "";
    }

    /**
     * Falls back to "888888" when there is no user info, so events carry a placeholder phone when
     * nobody is logged in.
     */
    public static String getPhoneOrDefault() {
        if (com.didi.unifylogin.api.LoginApi.getUserInfo() != null) {
            return com.didi.unifylogin.api.LoginApi.getUserInfo().getPhone();
        }
        return "888888";
    }

    // 如果有手机号，应作为输入参数一起上传
    public static void trackEvent(String eventId, Map<String, Object> params) {

        // An empty or null event ID sends nothing.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        // A null map is replaced with a new one. A caller's map is modified in place, and any
        // existing cellphone, storeId, realName or duty entries are overwritten.
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("cellphone", getPhoneOrDefault());
        params.put("storeId", storeId);
        params.put("realName", realName);
        params.put("duty", duty);

        OmegaSDK.trackEvent(eventId, params);
    }

    /**
     * Nested objects become maps and nested arrays become lists through toList. Other values,
     * including the JSONObject.NULL sentinel for JSON null, are stored exactly as get returns
     * them. Example: {"a":[1,{"b":2}]} becomes a map whose a is a list of 1 and a map with b=2.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String,Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Array counterpart of toMap that keeps element order; the two methods call each other until
     * no JSON containers remain.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }



    /**
     * Empty or null URLs are ignored. When the bridge reports that it could not route, a short
     * toast asks the user to check the network and restart.
     */
    public static void routeToThanosPage(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            boolean result = ThanosBridge.routeToThanosPageWithUrl(context, url, null);
            if (!result) {
                Toast.makeText(context, "网络异常，请检查网络重启App重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static int dpToPx(float dp) {
        // Uses the system display density and adds 0.5 before truncating, which rounds positive
        // values to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static void enqueueSpeech(TextSpeechTask speechTask) {
        // Tasks are added at the tail and polled from the head. Calling playNextSpeech right away
        // starts playback when idle; otherwise the task waits for the current one to call back.
        speechQueue.addLast(speechTask);
        playNextSpeech();
    }

    public static void playNextSpeech() {
        // While a task is speaking this returns at once, so tasks play one after another.
        if (speaking || speechQueue.isEmpty()) {
            return;
        }

        final TextSpeechTask task = speechQueue.poll();
        // Tasks with empty text are dropped and the next is tried at once, without setting
        // speaking.
        if (TextUtils.isEmpty(task.getText())) {
            playNextSpeech();
            return;
        }

        // Set before speak, so enqueueSpeech calls made during playback only queue their task.
        speaking = true;
        // When extra text is present, it is broadcast as visible tips for the duration of the
        // utterance and hidden again in the callback below.
        if (!TextUtils.isEmpty(task.getExtra())) {
            sendPlayBroadcast(task.getExtra(), true);
        }

        speak(task.getText(), task.getTaskId(), new com.didi.onehybrid.b.c() {
            @Override
            public void onCallBack(Object... args) {
                if (!TextUtils.isEmpty(task.getExtra())) {
                    sendPlayBroadcast(task.getExtra(), false);
                }

                // Cleared before recursing; otherwise playNextSpeech would still see speaking as
                // true and the queue would stall.
                speaking = false;
                playNextSpeech();
            }
        });
    }

    public static void speak(String text, final String orderId, final com.didi.onehybrid.b.c callback) {

        // Both outcomes are adapted into one JSON object passed to onCallBack. onSpeech is false
        // in both, speechSuccess tells failure from completion, and orderId echoes the argument.
        // The failure reason is not passed on.
        SpeechCallback speechCallback = new SpeechCallback() {
            @Override
            public void onSpeechFailed(String failedReason) {
                JSONObject dataResult = new JSONObject();
                try {
                    dataResult.put("onSpeech", false);
                    dataResult.put("speechSuccess", false);
                    dataResult.put("orderId", orderId);
                } catch (JSONException e) {
                e.printStackTrace();
                }

                callback.onCallBack(dataResult);


            }

            @Override
            public void onSpeechComplete() {
                JSONObject dataResult = new JSONObject();
                try {
                    dataResult.put("onSpeech", false);
                    dataResult.put("speechSuccess", true);
                    dataResult.put("orderId", orderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callback.onCallBack(dataResult);
            }
        };

        final TextSpeechTask speechTask = new TextSpeechTask(text, orderId);
        App.getInstance().getSpeechPlayer().play(speechTask,speechCallback);

    }



    /**
     * Joins the store wording, gun number, plate or phone tail and paid amount, plus a coupon
     * clause for qualifying scan orders. Example: a fuel order with gun 5, plate ending 345 and
     * salePrice 12000 gives 示例加油5号枪，    车牌尾号<number>345</number type=ordinal>已支付120.00元。 Any
     * exception inside is printed and leaves the result empty.
     */
    public static String buildSpeechText(BeanOilOrderList.OilOrderItem item) {
        if (item == null) {
            return "";
        }

        String text = "";
        try {
            //车牌号
            String licenseNumber = item.carData == null ? "" : item.carData.carCode;

            //门店名称（加油或加气）
            //storeType 为 2 时加气，其余加油
            String storeType = item.bizData == null ? "" : item.bizData.storeType;
            String storeName = "";
            // Only "2", compared case-insensitively, selects the gas wording. Any other value,
            // including empty, selects the fuel wording.
            if (storeType.equalsIgnoreCase("2")) {
                storeName = "示例加气";
            } else {
                storeName = "示例加油";
            }

            //枪号
            String gunNumber = item.goods == null ? "" : item.goods.oilgunNum;

            //补贴 平台券金额
            int supply = item.couponData == null ? 0 : item.couponData.supply;
            int couponAmount = item.couponData == null ? 0 : item.couponData.amount;

            //订单来源 7 或 8
            int orderSource = item.orderSource;
            // Orders from source 7 or 8 count as scan orders, and only these can get the coupon
            // clause.
            boolean isScan = (orderSource == 7 || orderSource == 8);

            //车牌或手机号
            String tail = plateOrPhoneTail(licenseNumber, item.cellPhone);
            //金额
            String yuan = formatYuan(item.salePrice);

            String couponYuan = formatYuan(couponAmount);

            // Keeps the raw tail, because tail itself may be rewritten with markup below.
            String phoneTail = tail;

            //替换字母
            if (tail.matches("[\\S]*[\\d]+H$")) {
                // Example: the plate tail "23H" becomes "<number>23</number type=ordinal><pause
                // type=#1>H", so the digits are marked as a number and a pause comes before the
                // letter.
                tail = "<number>" + tail.substring(0, tail.length() - 1) + "</number type=ordinal><pause type=#1>H";
            }

            String licensePlate = "";

            // A plate counts only when it is non-empty and is not one of the two no-plate
            // placeholders; otherwise the phone tail is used and labelled with the phone wording.
            if (isValidPlate(licenseNumber)) {
                licensePlate = "车牌";
            } else {
                licensePlate = "手机";
            }

            // An all-digit tail, such as the phone tail "1234", is wrapped in number markup here.
            // Any other tail is appended as it stands, including markup added above.
            if (phoneTail.matches("^[\\d]+$")) {
                licensePlate = licensePlate + "尾号<number>" + phoneTail + "</number type=ordinal>";
            } else {
                licensePlate = licensePlate + "尾号" + tail;
            }

            String otherPlatform = "";
            //是否显示平台劵文案
            boolean isShowCouponText = false;

            // The coupon clause needs a scan order, supply equal to 1 and a non-zero coupon
            // amount; otherwise the sentence ends with a full stop.
            if (isScan && (supply == 1) && (couponAmount != 0)) {
                isShowCouponText = true;
            }
            if (isShowCouponText) {
                otherPlatform = "，    " + storeName + "平台券    立减" + couponYuan;
            } else {
                otherPlatform = "。";
            }

            //门店名称+枪号+车牌或手机尾号+支付金额（尾号中的数字和字母需转码）
            text = storeName
                    + (TextUtils.isEmpty(gunNumber) ? "" : gunNumber + "号枪")
                    + "，    "
                    + licensePlate
                    + "已支付" + yuan + "元"
                    + otherPlatform;
        }catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return text;

    }

    /**
     * Missing parts become empty strings, so an item with no car data starts with two spaces.
     * Unlike buildSpeechText, this method catches nothing.
     */
    public static String buildOrderSummary(BeanOilOrderList.OilOrderItem item) {
        if (item == null) {
            return "";
        }

        String licenseNo = item.carData == null ? "" : item.carData.carCode;
        String gunNo = item.goods == null ? "" : item.goods.oilgunNum;
        String goodsName = item.goods == null ? "" : item.goods.goodsName;
        String yuan = formatYuan(item.salePrice);

        return licenseNo + "  " +
                gunNo + "号枪 " +
                goodsName + "  已支付￥" +
                yuan;
    }

    // 结算价格转换 分转元
    public static String formatYuan(int amount) {
        // Example: 1050 fen gives "10.50", and 0 gives "0.00"; BigDecimal.toString keeps both
        // decimals.
        String amountStr = String.format("%.2f", amount / 100.0);
        BigDecimal decimal = new BigDecimal(amountStr);
        return decimal.toString();
    }

    private static boolean isValidPlate(String licenseNumber) {
        return !TextUtils.isEmpty(licenseNumber)
                && !licenseNumber.equalsIgnoreCase("暂无车牌")
                && !licenseNumber.equalsIgnoreCase("无车牌");
    }

    /**
     * Takes the last three characters of a usable plate, or else the last four of the phone
     * number. A shorter string or a null phone throws, and buildSpeechText catches that.
     */
    private static String plateOrPhoneTail(String licenseNo, String phoneNo) {
        if (isValidPlate(licenseNo)) {
            return licenseNo.substring(licenseNo.length() - 3);
        } else {
            return phoneNo.substring(phoneNo.length() - 4);
        }
    }


    /**
     * The broadcast stays inside this process. Its data extra is JSON text with topTips set to
     * text and isTipsShow set to isShow, and receivers must register for the same action string.
     */
    public static void sendPlayBroadcast(String text, boolean isShow) {

        Intent intent = new Intent(
                'p' + "lay" +
                        'C' + "ont" +
                        'e' + "nt");

        JSONObject data = new JSONObject();

        try {
            data.put("topTips", text);
            data.put("isTipsShow", isShow);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        intent.putExtra("data", data.toString());

        LocalBroadcastManager.getInstance(DIDIApplication.instance).sendBroadcast(intent);

    }

    public static void notifyFire(int count) {
        sendPreWarningEvent("fire", count);
    }

    public static void notifyRiskCar(int count) {
        sendPreWarningEvent("risk_car", count);
    }

    private static void sendPreWarningEvent(String key, int value) {
        // When no React context is held, the event is dropped and not retried.
        if (ReactBridge.reactContext != null) {
            WritableMap params = Arguments.createMap();
            params.putString("type", key);
            params.putInt("count", value);  //未读告警的数量
            ReactBridge.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("event_pre_warning", params);
        }
    }

    public static void refreshUnreadCount(final Context context) {
        HashMap<String, Object> params = new HashMap<>();
        // Requests the counts with an empty parameter map, and failures are ignored. On success,
        // each entry of type 1 or 2 is stored through ReactBridge and then pushed to JavaScript;
        // other types are skipped.
        ThanosApi base = ServiceFactory.createService(ThanosApi.class, "saas/alert/newTechnology/message/unread/count");
        base.getMessageCountList(params, new ApiCallback() {
            @Override
            public void onReqFailure(int errorNo, String failureMessage) {
            }

            @Override
            public void onReqSuccess(BaseBean response) {
                BeanMessageCountList beanCountList = (BeanMessageCountList) response;
                handleMessageCounts(beanCountList);
            }

            public void handleMessageCounts(BeanMessageCountList beanCountList) {
                if (beanCountList != null && beanCountList.data != null) {
                    for (BeanMessageCountList.MessageCount item : beanCountList.data) {
                        if (item.type == 1) {
                            ReactBridge.setFireCount(context, item.count);
                            notifyFire(item.count);
                        }
                        if (item.type == 2) {
                            ReactBridge.setRiskCarCount(context, item.count);
                            notifyRiskCar(item.count);
                        }
                    }
                }
            }

        });
    }
}
