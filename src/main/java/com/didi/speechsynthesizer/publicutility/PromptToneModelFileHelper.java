/*
 * Answers which prompt-tone file applies to a scene right now, using the map that
 * PromptConfigLoader fills.
 */
package com.didi.speechsynthesizer.publicutility;

import android.content.Context;

import com.didi.speechsynthesizer.VoiceGroupCache;
import com.didi.speechsynthesizer.data.model.PromptConfigItem;

import java.util.HashMap;

public class PromptToneModelFileHelper {
    /**
     * Keyed by each item's person value and filled from PromptConfigLoader's thread, so a lookup
     * before that thread finishes may miss entries.
     */
    static final HashMap<String, PromptConfigItem> promptModels = new HashMap<>();

    /**
     * copy从assert 目录中的模型文件
     */
    public static void copyPromptByAssets(Context context) {

        int platform = 0;
        SpeechLogger.logD("copyPromptByAssets platform = " + platform);

    }

    public static String dataPath(String scene) {
        if (promptModels == null) {
            return "";
        }

        PromptConfigItem promptConfigItem = promptModels.get(scene);
        if (null == promptConfigItem) {
            return "";
        }

        // Returns the stored file value, not a full path, only while isActiveAt reports the
        // current time active between startDate and endDate; otherwise, or for an unknown scene,
        // it returns an empty string.
        boolean fileExist = VoiceGroupCache.isActiveAt(promptConfigItem.startDate, System.currentTimeMillis(), promptConfigItem.endDate);
        if (fileExist) {
            return promptConfigItem.file;
        }
        return "";
    }

}
