package com.didi.speechsynthesizer.config;

import com.didi.speechsynthesizer.data.bean.ModelFileInfo;
import com.didichuxing.apollo.sdk.ApolloExperiment;
import com.didichuxing.apollo.sdk.ApolloExperimentParams;
import com.didichuxing.apollo.sdk.ApolloSdk;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The speech SDK's remote settings, one Apollo experiment: "mode" ("online" or "offline"),
 * "domainVoice" ("yes"/"no"), "copyAssets" ("yes"/"no"), "modelFileList" (JSON array of
 * {@link ModelFileInfo}), and the voice-clip list "seatBeltTimeList" with "allowDownload". While the
 * experiment is off every setting has its default.
 */
public class ModelFileConfig {

    public static final String TOGGLE = "Android_tts_model_file_share_toggle";
    public static final String MODE_ONLINE = "online";
    public static final String MODE_OFFLINE = "offline";

    private static final ModelFileConfig INSTANCE = new ModelFileConfig();

    private volatile ApolloExperiment experiment;

    private ModelFileConfig() {
    }

    public static ModelFileConfig getInstance() {
        return INSTANCE;
    }

    void reload() {
        experiment = ApolloSdk.getToggle(TOGGLE).getExperiment();
    }

    public static ApolloExperiment getExperiment() {
        if (INSTANCE.experiment == null) {
            INSTANCE.reload();
        }
        return INSTANCE.experiment;
    }

    public ApolloExperimentParams getConfigStore() {
        return getExperiment().getParams();
    }

    public boolean isDomainVoiceEnabled() {
        return "yes".equals(getConfigStore().getString("domainVoice", "no"));
    }

    public static String getMode() {
        return INSTANCE.getConfigStore().getString("mode", MODE_ONLINE);
    }

    /** The online engine plays through its offline player. */
    public static boolean isOfflineMode() {
        return MODE_OFFLINE.equals(getMode());
    }

    /** The embedded engine takes its text through the offline data organizer. */
    public static boolean isOfflineEnabled() {
        return isOfflineMode();
    }

    public static boolean isCopyAssetsEnabled() {
        return "yes".equals(INSTANCE.getConfigStore().getString("copyAssets", "yes"));
    }

    /** Empty when the setting is missing or not a JSON array of model files. */
    public static List<ModelFileInfo> getModelFileList() {
        String json = INSTANCE.getConfigStore().getString("modelFileList", "");
        try {
            List<ModelFileInfo> list = new Gson().fromJson(json, new TypeToken<List<ModelFileInfo>>() {
            }.getType());
            return list == null ? new ArrayList<ModelFileInfo>() : list;
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }
}
