package com.didi.aam.thanos.fusion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.didi.aam.common.log.QrCodeUtils;
import com.didi.aam.common.log.StorageUtils;
import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.b.c;
import com.didi.onehybrid.b.i;
import com.didi.onehybrid.container.HybridableContainer;

import org.json.JSONObject;

public class QRCodeUploadModule extends BaseHybridModule {


    private Activity activity;

    public QRCodeUploadModule(HybridableContainer context) {
        super(context);
        activity = context.getActivity();
    }

    /**
     * * 说明:
     * <p>
     * 生成二维码，存于文件中
     * <p>
     * 请求:
     * <p>
     * argus {"payUrl":"http://xxx"} ==> 地址
     * callback生成二维码图片
     * 响应:
     * <p>
     * callback {"qrcode":"地址"}
     */
    @i(a = "getQRCodeImageUrl")
    public void getQRCodeImageUrl(JSONObject args, c callback) {
        JSONObject result = new JSONObject();
        try {
            String payUrl = args.optString("payUrl");
            if (!TextUtils.isEmpty(payUrl)) {
                Bitmap qrBm = QrCodeUtils.createQrBitmap(payUrl);
                String filePath = StorageUtils.saveBitmap("qrcode.png", qrBm);
                result.put("qrcode", "file://" + filePath);
                callback.onCallBack(result);
                // Recycled only after the path is reported, because the page uses the saved file
                // and the in-memory pixels are not read again.
                qrBm.recycle();
                // Returns early so the fallback callback below does not fire a second time.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onCallBack(result);
    }

}
