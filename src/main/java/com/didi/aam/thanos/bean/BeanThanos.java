/*
 * Generic response whose data is left untyped. buildJson copies data and every inherited status
 * field into a fastjson JSONObject, and it falls back to an empty object on JSONException.
 */
package com.didi.aam.thanos.bean;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class BeanThanos extends BaseBean {
    public Object data;

    public JSONObject buildJson() {
        try {
            // Parsing "{}" gives an empty mutable object for the puts that follow.
            JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject("{}");
            jsonObject.put("data", data);
            jsonObject.put("isApiSuccess", isApiSuccess);
            jsonObject.put("success", success);
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            jsonObject.put("status", status);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This empty object is reached only after a JSONException has been caught.
        return new JSONObject();
    }
}
