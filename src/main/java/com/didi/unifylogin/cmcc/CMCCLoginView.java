package com.didi.unifylogin.cmcc;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The page the mobile operator's one-tap login shows; the operator's SDK fills it.
 */
public class CMCCLoginView extends LinearLayout {

    public CMCCLoginView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
