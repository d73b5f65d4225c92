/*
 * Fetches the latest store orders and queues a spoken announcement for each one not yet heard.
 * OilVoiceHelper.lastSpeechText holds the latest order id seen so far: it is sent as
 * latestOrderId, it marks where the new orders end in the returned list, and after each successful
 * reply it is replaced by the server's latestOrderId. Failures only produce an on_request_failed
 * tracking event carrying the code, message and path.
 */
package com.didi.aam.thanos.network;

import android.text.TextUtils;

import com.didi.aam.oil.service.speech.TextSpeechTask;
import com.didi.aam.thanos.api.ThanosApi;
import com.didi.aam.thanos.bean.BeanOilOrderList;
import com.didi.aam.common.log.OilVoiceHelper;

import java.util.HashMap;
import java.util.Map;

public class LatestOrderFetcher {

    private static LatestOrderFetcher instance = new LatestOrderFetcher();

    public static LatestOrderFetcher getInstance() {
        return instance;
    }

    public void fetchLatestOrder() {
        Map<String, Object> params = new HashMap<>();
        params.put("from", "app");
        // Left out on the first fetch, when no order id has been recorded yet.
        if (!TextUtils.isEmpty(OilVoiceHelper.lastSpeechText)) {
            params.put("latestOrderId", OilVoiceHelper.lastSpeechText);
        }
        ServiceFactory.createService(ThanosApi.class, "energy/saas/store/order/latest").getOilOrderList(params, new ApiCallback<BeanOilOrderList>() {
            @Override
            public void onReqSuccess(BeanOilOrderList bean) {
                handleOrderList(bean);
            }

            public void handleOrderList(BeanOilOrderList bean) {
                if (bean == null || bean.data == null) {
                    return;
                }

                BeanOilOrderList.OilOrderData oilOrderData = bean.data;
                if (bean.data.orders != null && bean.data.orders.items != null) {
                    // Walks the items from the front and stops at the first one already known, so
                    // the items are read as newest first. Example: with stored id A3 and items
                    // [A5, A4, A3, A2], A5 and then A4 are queued and the loop stops. With no
                    // stored id the loop stops at once, so a first fetch only records the marker
                    // and announces nothing.
                    for (BeanOilOrderList.OilOrderItem orderItem : oilOrderData.orders.items) {
                        //首次拉取或本地已添加订单，循环结束
                        if (orderItem == null || TextUtils.isEmpty(OilVoiceHelper.lastSpeechText) || OilVoiceHelper.lastSpeechText.equalsIgnoreCase(orderItem.id)) {
                            break;
                        }

                        String text = OilVoiceHelper.buildSpeechText(orderItem);
                        String summary = OilVoiceHelper.buildOrderSummary(orderItem);
                        OilVoiceHelper.enqueueSpeech(new TextSpeechTask(text, orderItem.id, summary));
                    }
                }

                // Runs even when nothing was queued. A null latestOrderId empties the marker, so
                // the next reply is treated like a first fetch.
                OilVoiceHelper.lastSpeechText = oilOrderData.latestOrderId;
            }

            @Override
            public void onReqFailure(int code, String msg) {
                Map<String, Object> args = new HashMap<>();
                args.put("errorCode", code);
                args.put("msg", msg);
                args.put("url", "energy/saas/store/order/latest");
                OilVoiceHelper.trackEvent("on_request_failed", args);
            }
        });
    }
}
