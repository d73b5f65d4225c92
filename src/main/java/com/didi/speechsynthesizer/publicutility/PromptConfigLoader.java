/*
 * Background thread that reads the prompt configuration resource, copies each listed file with
 * Utils.copyBigDataToSD, and registers chezai entries in PromptToneModelFileHelper.promptModels,
 * where dataPath looks them up.
 */
package com.didi.speechsynthesizer.publicutility;

import android.content.Context;

import com.didi.speechsynthesizer.SpeechSynthesizer;
import com.didi.speechsynthesizer.VoiceGroupCache;
import com.didi.speechsynthesizer.data.model.PromptConfigItem;

import java.util.ArrayList;

final class PromptConfigLoader extends Thread {

    final Context context;

    PromptConfigLoader(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void run() {
        ArrayList<PromptConfigItem> promptConfigItems = VoiceGroupCache.loadGroupsFromResource("synthesize-prompt_config.xml");
        // A null list ends the thread without touching the shared map.
        if (promptConfigItems == null) {
            return;
        }
        for (PromptConfigItem promptConfigItem : promptConfigItems) {
            if (promptConfigItem == null) {
                continue;
            }

            Utils.copyBigDataToSD(context, SpeechSynthesizer.TTS_DO_MAIN_FILE, promptConfigItem.file, false);
            // Only entries whose person is chezai are registered, keyed by person, so a later
            // chezai entry replaces an earlier one; other entries are copied but not registered.
            if ("chezai".equals(promptConfigItem.person)) {
                PromptToneModelFileHelper.promptModels.put(promptConfigItem.person, promptConfigItem);
            }
            SpeechLogger.logD("data path==" + SpeechSynthesizer.TTS_DO_MAIN_FILE + promptConfigItem.file);
        }

    }

}
