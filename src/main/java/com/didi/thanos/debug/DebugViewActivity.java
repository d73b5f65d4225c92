/*
 * Debug screen that renders a Thanos page from a typed URL. Each button press replaces the root
 * layout's content with a new full-size ThanosView, gives it the URL's query parameters, then
 * initializes and renders it, in that order.
 */
package com.didi.thanos.debug;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.didi.thanos.weex.ThanosView;

import java.util.HashMap;
import java.util.Set;

public class DebugViewActivity extends Activity {

    private EditText mDebugUrlEdit;

    private Button mLoadDebugBtn;

    private LinearLayout mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_view);

        mDebugUrlEdit = (EditText) findViewById(R.id.debugUrl);
        mLoadDebugBtn = (Button) findViewById(R.id.loadDebug);
        mRootView = (LinearLayout) findViewById(R.id.rootView);
        mLoadDebugBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThanosView thanosView = new ThanosView(DebugViewActivity.this, mDebugUrlEdit.getEditableText().toString());
                mRootView.removeAllViews();
                mRootView.addView(thanosView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                thanosView.setParams(getParams(thanosView.getUrl()));
                thanosView.initialize();
                thanosView.renderPage();
            }
        });
    }

    /**
     * Builds a map of the query parameters and skips any with an empty key or value, so a?x=1&y=
     * gives {x=1}. Any exception, such as the UnsupportedOperationException Uri throws for a
     * non-hierarchical URI, yields an empty map.
     */
    private static HashMap<String, String> getParams(String url) {
        try {
            Uri uri = Uri.parse(url);
            HashMap<String, String> result = new HashMap<String, String>();
            Set<String> keys = uri.getQueryParameterNames();
            if (keys != null) {
                for (String key : keys
                        ) {
                    // For a repeated key, getQueryParameter returns only the first value.
                    String value = uri.getQueryParameter(key);
                    if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                        result.put(key, value);
                    }
                }
            }
            return result;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }
}
