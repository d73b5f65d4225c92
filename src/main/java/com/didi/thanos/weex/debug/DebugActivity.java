/*
 * Shows a radio group for picking the debug environment, preselects the value stored by
 * DebugProperties, and writes each new choice back through DebugProperties.setEnv.
 */
package com.didi.thanos.weex.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.didi.thanos.core_sdk.R;

/**
 * 选择调试环境
 */
public class DebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        RadioGroup rgEnv = (RadioGroup) findViewById(R.id.rg_env);

        // A stored value outside the three constants matches no case, so no button is checked.
        int env = DebugProperties.getEnv(this);
        switch (env) {
            case DebugProperties.ENV_RELEASE:
                rgEnv.check(R.id.rb_env_release);
                break;
            case DebugProperties.ENV_PRE:
                rgEnv.check(R.id.rb_env_pre);
                break;
            case DebugProperties.ENV_TEST:
                rgEnv.check(R.id.rb_env_test);
                break;
        }

        // The listener is attached only after the initial check, so restoring the saved selection
        // does not write it back.
        rgEnv.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // An id that matches none of the three buttons falls back to release.
                int env = DebugProperties.ENV_RELEASE;
                if (checkedId == R.id.rb_env_release) {
                    env = DebugProperties.ENV_RELEASE;
                } else if (checkedId == R.id.rb_env_pre) {
                    env = DebugProperties.ENV_PRE;
                } else if (checkedId == R.id.rb_env_test) {
                    env = DebugProperties.ENV_TEST;
                }
                DebugProperties.setEnv(DebugActivity.this, env);
            }
        });
    }
}
