/*
 * Builds the gateKeeper form, which adds only the cell to BaseParam's app id, scene and role.
 */
package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

public class GateKeeperParam extends BaseParam {
    String cell;

    public GateKeeperParam(Context context, int scene) {
        super(context, scene);
    }

    public GateKeeperParam setCell(String cell) {
        this.cell = cell;
        return this;
    }
}
