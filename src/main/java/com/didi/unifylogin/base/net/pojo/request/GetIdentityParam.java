/*
 * Builds the getIdentity form: BaseParam's fields plus the cell, answered with a plain
 * BaseResponse.
 */
package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

public class GetIdentityParam extends BaseParam {
    String cell;

    public GetIdentityParam(Context context, int scene) {
        super(context, scene);
    }

    public GetIdentityParam setCell(String cell) {
        this.cell = cell;
        return this;
    }
}
