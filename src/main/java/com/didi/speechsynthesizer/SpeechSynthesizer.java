/*
 * Converts text to speech and plays it, on top of engine subclasses chosen at creation.
 * newInstance records the app package and the audio service, then picks an engine variant and
 * builds a main-thread Handler. That Handler turns integer message codes into listener callbacks.
 * synthesizeAndSpeak checks the package whitelist once per process and then goes through
 * startSynthesis. startSynthesis validates the player state and the text, marks the player as
 * playing, and passes work to the abstract synthesizeDataWithListener. The PlayerListener and
 * CommonSynthesizerListener inner classes feed progress, finish and error events back through the
 * same Handler. A volatile playerStatus, shared by all these paths, gates pause, resume and
 * cancel.
 */
package com.didi.speechsynthesizer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.didi.speechsynthesizer.config.ModelFileConfig;
import com.didi.speechsynthesizer.config.SpeechConstants;
import com.didi.speechsynthesizer.config.SynthesizerConfig;
import com.didi.speechsynthesizer.data.DataManager;
import com.didi.speechsynthesizer.data.SynthesisData;
import com.didi.speechsynthesizer.data.SynthesizerParams;
import com.didi.speechsynthesizer.data.TrackEvent;
import com.didi.speechsynthesizer.data.TtsDataHelper;
import com.didi.speechsynthesizer.player.PlayerCallback;
import com.didi.speechsynthesizer.player.PlayerEvent;
import com.didi.speechsynthesizer.player.SpeechPlayer;
import com.didi.speechsynthesizer.publicutility.ApolloUtil;
import com.didi.speechsynthesizer.publicutility.FileCacheUtils;
import com.didi.speechsynthesizer.publicutility.PromptToneModelFileHelper;
import com.didi.speechsynthesizer.publicutility.SpeechError;
import com.didi.speechsynthesizer.publicutility.SpeechLogger;
import com.didi.speechsynthesizer.stat.StatDb;
import com.didi.speechsynthesizer.stat.StatDbHelper;
import com.didi.speechsynthesizer.tracker.EventTracker;
import com.didichuxing.apollo.sdk.a_2;
import com.didichuxing.apollo.sdk.i;
import com.didichuxing.apollo.sdk.k;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * speech synthesizer
 */
public abstract class SpeechSynthesizer {


    /**
     * init parameter
     */

    public static final String PARAM_PRODUCT_ID = "pdt";
    /**
     * Short keys for engine parameters; setParam passes them on to SynthesizerConfig.applyParam
     * unchanged.
     */
    public static final String PARAM_TEXT_ENCODE = "cod";
    public static final String PARAM_AUDIO_ENCODE = "aue";
    public static final String PARAM_AUDIO_RATE = "rate";
    public static final String AUDIO_SAMPLE_RATE = "sample_rate";


    /**
     * the heavy load of synthesis engine
     */
    public static final int ENGINE_BUSY = 1001;
    /**
     * the synthesis engine did not be initialized
     */
    public static final int ENGINE_UN_INIT = 1002;
    /**
     * the synthesis engine don't have enough memory
     */
    public static final int ENGINE_MEMORY = 1003;
    /**
     * the parameters passed to the synthesis engine is illegal
     */
    public static final int ENGINE_PARAM_ERROR = 1004;
    /**
     * the synthesis engine run error
     */
    public static final int ENGINE_RUN_ERROR = 1005;
    /**
     * the synthesis engine internal error
     */
    public static final int ENGINE_INTERNAL_ERROR = 1006;
    /**
     * the synthesizer is initializing
     */
    public static final int ENGINE_IS_INITIALIZING = 1007;

    /**
     * the player is idle
     */
    public static final int AUDIO_PLAYER_STATE_IDLE = 1;
    /**
     * the player is playing
     */
    public static final int AUDIO_PLAYER_STATE_PLAYING = 2;
    /**
     * the player is paused
     */
    public static final int AUDIO_PLAYER_STATE_PAUSE = 3;
    /**
     * the player is not initialized
     */
    public static final int AUDIO_PLAYER_STATE_NOT_INIT = 0;

    /**
     * invalid parameter name
     */
    public static final int PARAM_KEY_INVALID = 2011;
    /**
     * invalid parameter value
     */
    public static final int PARAM_VALUE_INVALID = 2012;

    /**
     * Error and status codes below are plain int results returned by the public methods, or
     * wrapped in SpeechError and delivered through onError.
     */
    public static final int SYNTHESIZER_ERROR_MD5 = 2010;

    /**
     * Synthesize the speech failed,because it can't find the libs.
     */
    public static final int SYNTHESIZER_SO_UNSATISFIED_LINK_ERROR = 2014;


    /**
     * Success and request-success share the value 0, which is also the literal that
     * startSynthesis, pause and resume return on success.
     */
    public static final int SYNTHESIZER_SUCCESS = 0;

    public static final int SYNTHESIZER_REQUEST_SUCCESS = 0;

    public static final int SYNTHESIZER_AUTHENTICATION_FAILS = 2000;
    public static final int SYNTHESIZER_ERROR_INIT_PARAM = 2001;

    /**
     * 还未进行初始化, 需要重新初始化后再使用.
     */
    public static final int SYNTHESIZER_ERROR_UNINITIALIZED = 2002;

    /**
     * 正在合成 / 播放, 拒绝处理第二个合成请求.
     */
    public static final int SYNTHESIZER_ERROR_BUSY = 2003;
    public static final int SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR = 2004;
    public static final int SYNTHESIZER_ERROR_TOO_LONG_TEXT_ERROR = 2005;
    /**
     * 还未开始播放, 拒绝执行 pause/resume/...
     */
    public static final int SYNTHESIZER_ERROR_PLAYER_NOT_STARTED = 2006;
    /**
     * 当前状态下无法 pause
     */
    public static final int SYNTHESIZER_ERROR_PLAYER_NOT_PLAYING = 2007;
    /**
     * 当前状态下无法 resume
     */
    public static final int SYNTHESIZER_ERROR_PLAYER_NOT_PAUSED = 2008;
    public static final int SYNTHESIZER_ERROR_NETWORK_DISCONNECTED = 3004;

    public static final int SYNTHESIZER_UNSUPPORTED_ENCODING = 2013;

    /**
     * 连接错误
     */
    public static final int SYNTHESIZER_ERROR_CONNECT_ERROR = 3001;
    public static final int SYNTHESIZER_ERROR_CONNECTION_TIMEOUT = 3002;
    public static final int SYNTHESIZER_ERROR_CANNOT_CONNECT_TO_SERVER = 3003;
    /**
     * 无法解析响应
     */
    public static final int SYNTHESIZER_ERROR_RESPONSE_PARSE_ERROR = 3500;
    public static final int SYNTHESIZER_BACKEND_ERROR = 3503;
    public static final int SYNTHESIZER_PARAM_ERROR = 3501;

    /**
     * 语音播放器错误
     */
    public static final int SPEECH_PLAYER_ERROR_NO_DATA_PLAYED = 4001;
    public static final int SPEECH_PLAYER_ERROR_PLAYER_DIED = 4002;
    public static final int SPEECH_PLAYER_ERROR_INIT_FAILED = 4003;
    public static final int SPEECH_PLAYER_ERROR_UNKNOWN = 4004;
    public static final int SPEECH_PLAYER_ERROR_RELEASED = 4005;


    /**
     * Parameter keys and values for speaker, speed, volume, language and text encoding.
     * SPEAK_SPEED and SPEAK_VOLUME get their values rescaled in setParam when the engine type is
     * SYNTHESIZER_SERVER.
     */
    public static final String PARAM_SPEAKER = "per";
    public static final String SPEAK_SPEED = "spd";
    public static final String SPEAK_VOLUME = "vol";
    public static final String PARAM_LANGUAGE = "lan";
    public static final String LANGUAGE_ZH = "ZH";
    public static final String LANGUAGE_EN = "EN";
    public static final String LANGUAGE_CAT = "Cat";
    public static final String LANGUAGE_TW = "Tai";
    public static final String TEXT_ENCODE_GBK = "0";
    public static final String TEXT_ENCODE_BIG5 = "1";
    public static final String TEXT_ENCODE_UTF8 = "2";
    /**
     * Engine selectors for newInstance. The remote check in createSynthesizer can replace any of
     * them with SYNTHESIZER_FUSION.
     */
    public static final int SYNTHESIZER_RESERVE = 1;
    public static final int SYNTHESIZER_FUSION = 2;
    public static final int SYNTHESIZER_SERVER = 0;
    /**
     * Volatile because isPlaying, cancel and the audio-focus callback read it without holding the
     * instance lock that pause, resume and startSynthesis take.
     */
    protected volatile int playerStatus = AUDIO_PLAYER_STATE_NOT_INIT;
    protected SpeechPlayer player;
    /**
     * Default text encoding. newInstance always passes TEXT_ENCODE_BIG5 to the engine factories
     * whatever this field holds.
     */
    protected String textEncode = TEXT_ENCODE_BIG5;
    protected Context context;
    protected Handler handler;
    /**
     * Set to true only by subclasses once the player has actually started. pause and resume refuse
     * to act while it is false, and stopPlayer resets it.
     */
    protected int pauseState = 3;
    protected SpeechSynthesizerListener listener;
    protected boolean playerStarted = false;
    protected StatDb statDb;
    protected SynthesizerConfig config = null;
    protected DataManager dataManager = null;
    /**
     * onFinish sends the speech-finished message only while this is zero.
     */
    protected int pendingCount = 0;
    /**
     * These paths double as setParam keys: passing exactly one of them as the key routes the value
     * to TtsDataHelper as a model file path instead of to the config.
     */
    public static final String TTS_TEXT_MODEL_FILE = Environment.getExternalStorageDirectory() + "/tts/text_hts_didi.dat";
    public static final String TTS_SPEECH_MODEL_FILE = Environment.getExternalStorageDirectory() + "/tts/speech_chn_didi";
    public static final String TTS_DO_MAIN_FILE = Environment.getExternalStorageDirectory() + "/.tts/";

    /**
     * Static and overwritten on every newInstance call, so the most recent context's package and
     * audio service are used by all instances.
     */
    private static AudioManager audioManager;
    private static String packageName;
    /**
     * Cleared after the first successful whitelist check, so later synthesizeAndSpeak calls in the
     * same process skip the check. A failed check leaves it set, so the check is repeated next
     * time.
     */
    private static boolean whitelistPending = true;
    /**
     * Built-in package names, used when no non-empty remote whitelist string is available.
     */
    private static final List<String> packageWhitelist = new ArrayList<String>();

    static {
        packageWhitelist.add("com.xiaojukeji.DiSpecialDrivers");
        packageWhitelist.add("com.sdu.didi.gsui");
        packageWhitelist.add("com.xiaojukeji.SpecialDrivers");
        packageWhitelist.add("com.xiaojukeji.didi");
        packageWhitelist.add("com.didi.passengers");
        packageWhitelist.add("com.sdu.didi.psnger");
        packageWhitelist.add("com.didi.speechsynthesizerdemo");
        packageWhitelist.add("com.xiaoju.voicecar");
        packageWhitelist.add("com.sdu.didi.gui");
        packageWhitelist.add("com.didi.aam");
        packageWhitelist.add("com.kuaidi.daijia.driver");
        packageWhitelist.add("com.app99.driver");
        packageWhitelist.add("com.didichuxing.provider");
        packageWhitelist.add("com.didichuxing.didiam.gas");
        packageWhitelist.add("com.didichuxing.trackdemo");
        packageWhitelist.add("com.xiaojukeji.shuttle.driver");
        packageWhitelist.add("com.sdu.didi.gsui.tw");
        packageWhitelist.add("com.sdu.didi.gsui.hk");
        packageWhitelist.add("com.didi.rider");
        packageWhitelist.add("com.didi.soda.merchant");
        packageWhitelist.add("com.sdu.didi.beatles");
        packageWhitelist.add("com.xiaojukeji.didi.soda.merchant");
        packageWhitelist.add("com.didimeta.survey");
        packageWhitelist.add("com.sdu.didi.gsui.carpad");
        packageWhitelist.add("com.didichuxing.plux");
        packageWhitelist.add("com.creacc.ttsdemo");
        packageWhitelist.add("com.xiaoju.audiorecord");
        packageWhitelist.add("com.didi.casa.carlife");
    }

    /**
     * 构造
     */
    protected SpeechSynthesizer() {
        // The constructor starts in the IDLE state, so startSynthesis accepts a request straight
        // away. The NOT_INIT guards only trigger after a later setPlayerStatus call.
        config = new SynthesizerConfig();
        setPlayerStatus(AUDIO_PLAYER_STATE_IDLE);
    }

    /**
     * 初始化回调消息 Handler
     */
    protected void initHandler() {
        // Bound to the main looper, so every listener callback runs on the UI thread whatever
        // thread posted the message. Codes: 0 start working, 1 speech start, 2 new data, 4
        // progress, 5 pause, 6 resume, 7 cancel, 8 synthesis finish, 9 speech finish, 10 error.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (listener != null) {
                            listener.onStartWorking(SpeechSynthesizer.this);
                        }
                        // Audio focus is requested here, on the start-working message, and
                        // abandoned in cancelPotentialTasks and PlayerListener.onFinish. The focus
                        // listener can therefore pause and resume playback while a request is
                        // active.
                        if (audioManager != null && audioFocusListener != null) {
                            try {
                                audioManager.requestAudioFocus(audioFocusListener, Integer.MIN_VALUE, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 1:
                        if (listener != null) {
                            listener.onSpeechStart(SpeechSynthesizer.this);
                        }
                        break;
                    case 4:
                        if (listener != null) {
                            listener.onSpeechProgressChanged(SpeechSynthesizer.this, (byte[]) msg.obj, msg.arg1);
                        }
                        break;
                    case 5:
                        if (listener != null) {
                            listener.onSpeechPause(SpeechSynthesizer.this);
                        }
                        break;
                    case 6:
                        if (listener != null) {
                            listener.onSpeechResume(SpeechSynthesizer.this);
                        }
                        break;
                    case 7:
                        if (listener != null) {
                            listener.onCancel(SpeechSynthesizer.this);
                        }
                        break;
                    case 9:
                        if (listener != null) {
                            listener.onSpeechFinish(SpeechSynthesizer.this);
                        }
                        break;
                    case 2:
                        if (listener != null) {
                            // arg1 carries the last-chunk flag, posted as 1 for the final chunk by
                            // CommonSynthesizerListener.onNewDataArrive.
                            listener.onNewDataArrive(SpeechSynthesizer.this, (byte[]) msg.obj, msg.arg1 == 1);
                        }
                        break;
                    case 8:
                        if (listener != null) {
                            listener.onSynthesizeFinish(SpeechSynthesizer.this);
                        }
                        break;
                    case 10:
                        if (listener != null) {
                            // msg.obj must be a SpeechError. Logging happens only when a listener
                            // is set, so errors with no listener are dropped silently.
                            SpeechError se = (SpeechError) msg.obj;
                            listener.onError(SpeechSynthesizer.this, se);
                            SpeechLogger.logE(String.format(Locale.US, "error.code = %d, error.description = %s", se.code, se.description));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * init function
     *
     * @param synthesizerType synthesizer type
     * @param context         context
     * @param listener        synthesizer callback
     * @return SpeechSynthesizer object instance
     */
    public static SpeechSynthesizer newInstance(int synthesizerType, Context context, SpeechSynthesizerListener listener) {
        // Records process-wide state used later by the whitelist check and audio focus handling,
        // then delegates with the fixed BIG5 text encoding.
        packageName = context.getPackageName();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return createSynthesizer(synthesizerType, context, TEXT_ENCODE_BIG5, listener);
    }

    /**
     * create synthesizer function
     */
    private static SpeechSynthesizer createSynthesizer(int synthesizerType, Context context, String textEncode, SpeechSynthesizerListener listener) {

        // Initialises shared constants and the file cache before any engine instance is built.
        SpeechConstants.init();
        FileCacheUtils.init(context);
        SpeechSynthesizer synthesizer = null;
        // When the remote check passes, the requested type is ignored and the fusion variant is
        // always created.
        synthesizerType = ApolloUtil.isAllowServerTTS() ? SpeechSynthesizer.SYNTHESIZER_FUSION : synthesizerType;
        switch (synthesizerType) {
            case SpeechSynthesizer.SYNTHESIZER_SERVER:
                synthesizer = DefaultSpeechSynthesizer.getInstance(context.getApplicationContext(), textEncode, listener);
                break;
            case SpeechSynthesizer.SYNTHESIZER_RESERVE:
                synthesizer = EmbeddedSpeechSynthesizer.getInstance(context.getApplicationContext(), textEncode, listener);
                break;
            case SpeechSynthesizer.SYNTHESIZER_FUSION:
                synthesizer = AutoSwitchSynthesizer.create(context.getApplicationContext(), textEncode, listener);
                break;
            default:
                // Unknown type values fall back to the embedded engine, the same as
                // SYNTHESIZER_RESERVE.
                synthesizer = EmbeddedSpeechSynthesizer.getInstance(context.getApplicationContext(), textEncode, listener);
                break;
        }
        if (synthesizer != null) {
            // initHandler reads the context field, so it runs only after the factory has returned
            // an instance.
            synthesizer.initHandler();
        }
        return synthesizer;
    }

    /**
     * init engine function
     *
     * @return error code
     */
    public abstract int initEngine();

    /**
     * set parameters function
     */
    public int setParam(String key, String value) {
        // Model-file keys are matched against the full path constants, and an empty value is
        // rejected. A null key throws, because equals is called on it.
        if (key.equals(TTS_TEXT_MODEL_FILE)) {
            if (value.length() == 0) {
                return PARAM_VALUE_INVALID;
            }
            TtsDataHelper.setTextModelFile(value);
        } else if (key.equals(TTS_SPEECH_MODEL_FILE)) {
            if (value.length() == 0) {
                return PARAM_VALUE_INVALID;
            }
            TtsDataHelper.setSpeechModelFile(value);
        } else if ((SPEAK_SPEED.equals(key) || SPEAK_VOLUME.equals(key)) && this.getEngineType() == SpeechSynthesizer.SYNTHESIZER_SERVER) {
            try {
                int intValue = Integer.parseInt(value);
                if (intValue >= 100) {
                    value = String.valueOf((intValue + 25) / 25);
                } else if (50 <= intValue && intValue < 100) {
                    value = String.valueOf((intValue - 50) / 10);
                }
            } catch (Exception e) {
            }
        }
        // Every key, including the model-file keys that returned no error above, is also handed to
        // the config. Its result is the method's return value.
        return config.applyParam(this.getEngineType(), key, value);
    }

    /**
     * set player status
     */
    protected void setPlayerStatus(int state) {
        playerStatus = state;
        SpeechLogger.logD(" isPlaying = " + isPlaying());
    }

    /**
     * whether is playing
     */
    public boolean isPlaying() {
        return playerStatus == AUDIO_PLAYER_STATE_PLAYING;
    }

    /**
     * synthesize speech with parameters function
     *
     * @return error code
     */
    protected int synthesizeWithBundle(String text, Bundle params, SpeechSynthesizerListener listener) {
        // The bundle is stored on the shared config before synthesis starts. synthesizeAndSpeak
        // passes null here, which clears any earlier bundle.
        config.bundle = params;
        return startSynthesis(text, true, null, null, listener, null);
    }

    protected int synthesizeText(String text, SpeechSynthesizerListener listener) {
        return startSynthesis(text, false, null, null, listener, null);
    }

    /**
     * synthesize Domain voice function
     */
    public int synthesizeDomainVoice(String text, String domain, SpeechSynthesizerListener listener) {
        // Empty text is rejected before any model lookup.
        if (TextUtils.isEmpty(text)) {
            return SpeechSynthesizer.SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR;
        }
        // With domain voices disabled, synthesis goes ahead with an empty domain, so
        // reportTextStatistics does not count a domain use.
        if (!ModelFileConfig.getInstance().isDomainVoiceEnabled()) {
            return startSynthesis(text, true, null, null, listener, "");
        }
        String domainModelFile = VoiceGroupCache.getPlayableFile(domain);
        // The safety-belt phrase is wrapped in tags only when a playable domain file exists.
        // Otherwise the text goes through unchanged with an empty or null domain.
        if (!TextUtils.isEmpty(domainModelFile)) {
            text = wrapSafetyBeltText(text);
        }
        return startSynthesis(text, true, null, null, listener, domainModelFile);
    }

    public int synthesizePromptTone(String text, SpeechSynthesizerListener listener) {
        if (TextUtils.isEmpty(text)) {
            return SpeechSynthesizer.SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR;
        }
        // This exact two-character text gets a phoneme tag appended before synthesis. Longer texts
        // containing it are left alone.
        if ("好的".equals(text)) {
            text += "<phoneme py=de5>";
        }
        String domainModelFile = PromptToneModelFileHelper.dataPath("chezai");
        // A prompt-tone model is used only when its path contains the same marker that was
        // requested. Otherwise the text is synthesised normally with an empty domain.
        if (TextUtils.isEmpty(domainModelFile) || !domainModelFile.contains("chezai")) {
            return startSynthesis(text, true, null, null, listener, "");
        }
        // The whole prompt text is wrapped in usraud tags so that it uses the prompt-tone model
        // file passed as the domain.
        String prompt = "<usraud>" + text + "</usraud>";
        return startSynthesis(prompt, true, null, null, listener, domainModelFile);
    }

    private String wrapSafetyBeltText(String text) {
        if (context == null) {
            return "";
        }
        String safety = context.getString(R.string.safety_belt);
        String safetyHK = context.getString(R.string.safety_belt_HK);
        String safetyTW = context.getString(R.string.safety_belt_TW);

        // Only the first matching variant is replaced, checked in the order mainland, HK, TW.
        // Every variant is replaced by the tagged mainland string.
        if (text.contains(safety)) {
            return text.replace(safety, "<usraud>" + safety + "</usraud>");
        } else if (text.contains(safetyHK)) {
            return text.replace(safetyHK, "<usraud>" + safety + "</usraud>");
        } else if (text.contains(safetyTW)) {
            return text.replace(safetyTW, "<usraud>" + safety + "</usraud>");
        }
        return text;
    }

    /**
     * The word-replacement list is read remotely under the mandarinBadCaseList parameter. When the
     * toggle check fails or the list is empty, the text comes back unchanged.
     */
    protected String applyBadCaseList(String text) {
        String badCaseKey = "Android_tts_badcase_171115_share_toggle";
        SpeechLogger.logD("badCaseKey = " + badCaseKey);
        k badCaseToggle = a_2.a(badCaseKey);
        if (badCaseToggle.b()) {
            String badCaseListRemote = badCaseToggle.c().a("mandarinBadCaseList", "");
            if (!TextUtils.isEmpty(badCaseListRemote)) {
                text = VoiceGroupCache.replaceBadWords(badCaseListRemote, text);
            }
        }
        return text;
    }


    /**
     * synthesize and speak function
     *
     * @return error code
     */
    public int synthesizeAndSpeak(String text, boolean withParams, SpeechSynthesizerListener listener) {
        // The whitelist is checked once and then skipped for the rest of the process after it
        // passes. A failure returns SYNTHESIZER_AUTHENTICATION_FAILS without starting anything.
        if (whitelistPending && !isInWhitelist()) {
            return SYNTHESIZER_AUTHENTICATION_FAILS;
        }
        whitelistPending = false;
        // withParams picks the bundle path, which installs a player listener, or the text-only
        // path, which leaves playerStarted false.
        if (withParams) {
            return synthesizeWithBundle(text, null, listener);
        } else {
            return synthesizeText(text, listener);
        }
    }

    private boolean isInWhitelist() {
        k apolloWhiteList = a_2.a("Android_tts_param_set_share_toggle");
        if (apolloWhiteList.b()) {
            i apolloParameters = apolloWhiteList.c();
            String whiteListRemote = apolloParameters.a("whitelist", "");
            // A non-empty remote list overrides the built-in list entirely. Matching is a
            // substring test on the whole remote string, not a per-entry comparison.
            if (!TextUtils.isEmpty(whiteListRemote)) {
                return whiteListRemote.contains(packageName);
            }
        }
        return packageWhitelist.contains(packageName);
    }

    /**
     * to synthesize the text & play the speech
     *
     * @return error code
     */
    protected synchronized int startSynthesis(String text, boolean withParams, SynthesizerParams optionalParams, PlayerCallback playerCallback, SpeechSynthesizerListener listener, String domain) {
        // Checks run in this order: not initialised, busy, empty text, then length. A busy
        // synthesizer also cancels its current task before returning SYNTHESIZER_ERROR_BUSY, so a
        // retry afterwards finds it IDLE.
        if (playerStatus == AUDIO_PLAYER_STATE_NOT_INIT) {
            SpeechLogger.logD("synthesizer mPlayerStatus==0");
            return SYNTHESIZER_ERROR_UNINITIALIZED;
        }

        if (playerStatus != AUDIO_PLAYER_STATE_IDLE) {
            SpeechLogger.logD("synthesizer mPlayerStatus!=1");
            cancelPotentialTasks();
            return SYNTHESIZER_ERROR_BUSY;
        }

        if (text == null || text.length() == 0) {
            return SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR;
        }
        // The bad-case replacement runs before the length check, so the limit applies to the
        // replaced text.
        text = applyBadCaseList(text);
        int totalSize;

        try {
            // The length is measured in GBK bytes, so a Chinese character counts as 2. For
            // example, 600 Chinese characters make 1200 bytes, over the 1024 limit, while 1000
            // ASCII characters pass.
            totalSize = text.getBytes("gbk").length;
        } catch (UnsupportedEncodingException e) {
            totalSize = text.length();
        }
        if (totalSize > 1024) {
            return SYNTHESIZER_ERROR_TOO_LONG_TEXT_ERROR;
        }
        // The state is set to PLAYING before any engine work starts, so a concurrent call is
        // turned away as busy even before audio begins.
        setPlayerStatus(AUDIO_PLAYER_STATE_PLAYING);

        if (optionalParams == null) {
            // When no callback object is supplied, the default one turns engine data and errors
            // into Handler messages.
            optionalParams = new CommonSynthesizerListener(text);
        }
        synthesizeDataWithListener(withParams, optionalParams, listener);
        // The text and domain are recorded after the engine has been asked to synthesise.
        // clearData discards them on cancel.
        dataManager.record(text, domain);
        // Only the bundle path installs a player callback. The text-only path marks the player as
        // not started, so pause and resume return SYNTHESIZER_ERROR_PLAYER_NOT_STARTED.
        if (withParams) {
            if (playerCallback == null) {
                setDefaultPlayerListener();
            } else {
                setPlayerListener(playerCallback);
            }
        } else {
            playerStarted = false;
        }

        SpeechLogger.logD("synthesizer start working");
        if (handler != null) {
            // Message 0 fires onStartWorking and requests audio focus on the main thread.
            handler.sendEmptyMessage(0);
        }
        SpeechLogger.logD("synthesizer text== end");
        // Statistics are reported only after a request has been accepted; the early returns above
        // are never counted.
        reportTextStatistics(text, domain);
        return 0;
    }

    /**
     * refresh the model
     *
     * @return error code
     */
    public int setRefreshModel(String modelFile) {
        return applyRefreshModel(modelFile);
    }

    /**
     * set default listener
     */
    protected void setDefaultPlayerListener() {
        setPlayerListener(new PlayerListener());
    }

    /**
     * synthesize the data
     */
    protected abstract void synthesizeDataWithListener(boolean withParams, SynthesizerParams optionalParams, SpeechSynthesizerListener listener);

    /**
     * synthesize the data
     */
    protected abstract void synthesizeData(boolean withParams, SynthesizerParams optionalParams);


    /**
     * set player listener
     */
    protected abstract void setPlayerListener(PlayerCallback playerCallback);

    /**
     * get engine type
     *
     * @return engine type
     */
    protected abstract int getEngineType();

    /**
     * init engine mode
     *
     * @return error code
     */
    protected abstract int initEngineMode(boolean flag);

    /**
     * release synthesizer
     */
    public abstract void releaseSynthesizer();

    /**
     * apply refresh model
     *
     * @return error code
     */
    protected abstract int applyRefreshModel(String modelFile);

    /**
     * whether the model file is enabled
     *
     * @return true or false
     */
    public boolean isEnableModelFile() {
        return true;
    }

    public void changeSpeechSynthesizer(int engineType, String speechModelFile) {
    }

    /**
     * pause speech
     * if the status is playing, the speech will pause
     */
    public synchronized int pause() {
        // Checks run in this order: uninitialised, not started, not playing. The state changes
        // only after player.pause() returns.
        SpeechLogger.logD("pause()");

        // 如果没有初始化过，返回未初始化错误.
        if (playerStatus == AUDIO_PLAYER_STATE_NOT_INIT) {
            return SYNTHESIZER_ERROR_UNINITIALIZED;
        }

        // 如果没有开始播放，不支持暂停.
        if (!playerStarted) {
            return SYNTHESIZER_ERROR_PLAYER_NOT_STARTED;
        }

        // 如果当前没在播放，不支持暂停.
        if (playerStatus != AUDIO_PLAYER_STATE_PLAYING) {
            SpeechLogger.logD("pause() ignored");
            return SYNTHESIZER_ERROR_PLAYER_NOT_PLAYING;
        }

        SpeechLogger.logD("pause() succeed");
        player.pause();
        setPlayerStatus(AUDIO_PLAYER_STATE_PAUSE);

        return 0;
    }

    /**
     * resume speech
     * if the status is paused, the speech will resume
     */
    public synchronized int resume() {
        // 如果没有初始化过，返回未初始化错误.
        if (playerStatus == AUDIO_PLAYER_STATE_NOT_INIT) {
            return SYNTHESIZER_ERROR_UNINITIALIZED;
        }

        // 如果没有开始播放，不支持恢复.
        if (!playerStarted) {
            return SYNTHESIZER_ERROR_PLAYER_NOT_STARTED;
        }

        // 如果当前不是暂停状态，不支持恢复.
        if (playerStatus != AUDIO_PLAYER_STATE_PAUSE) {
            SpeechLogger.logD("resume() ignored" + "  mPlayerStatus = " + playerStatus);
            return SYNTHESIZER_ERROR_PLAYER_NOT_PAUSED;
        }

        SpeechLogger.logD("resume() succeed");
        player.resume();
        setPlayerStatus(AUDIO_PLAYER_STATE_PLAYING);

        return 0;
    }

    /**
     * cancel speech
     */
    public void cancel() {
        SpeechLogger.logD("cancel()");

        // Only an uninitialised synthesizer is ignored. Any other state, including IDLE, runs the
        // cleanup and still posts the cancel callback.
        if (playerStatus == AUDIO_PLAYER_STATE_NOT_INIT) {
            SpeechLogger.logD("cancel() ignored");
            return;
        }

        cancelPotentialTasks();

        SpeechLogger.logD("synthesize canceled!");
        if (handler != null) {
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * cancel all task function
     */
    protected synchronized void cancelPotentialTasks() {
        // Synchronized with startSynthesis, pause and resume, so a state reset cannot interleave
        // with them. The reentrant lock lets startSynthesis call it on the busy path.
        SpeechLogger.logD("cancelPotentialTasks!");
        // Stops the player, drops queued data, returns to IDLE and gives up audio focus, in that
        // order.
        stopPlayer();
        clearData();
        setPlayerStatus(AUDIO_PLAYER_STATE_IDLE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        SpeechLogger.logD("cancelPotentialTasks!---end");
    }

    protected void clearData() {
        if (dataManager != null) {
            dataManager.clear();
        }
    }

    /**
     * stop player function
     */
    protected void stopPlayer() {
        // Guarded by playerStarted, so an unstarted player is never stopped and repeated calls are
        // harmless.
        if (playerStarted) {
            SpeechLogger.logD("stopPlayer!");
            player.stop();
            playerStarted = false;
        }
    }

    /**
     * Pauses on any focus loss and resumes on regain only if this listener caused the pause. A
     * pause issued by the user is not undone by regained focus.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        private boolean autoPaused = false;

        @Override
        public void onAudioFocusChange(int focusChange) {
            SpeechLogger.logD("focusChange==" + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    SpeechLogger.logE("---- autoResume  ----- onAudioFocusChange  focusChange = " + focusChange + " isAutoPause =" + autoPaused);
                    if (autoPaused) {
                        resume();
                        autoPaused = false;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    SpeechLogger.logE("---- autoPause  ----- onAudioFocusChange  focusChange = " + focusChange);
                    // autoPaused is set only when audio was actually playing. pause() is still
                    // called and simply returns an error code in other states.
                    if (isPlaying()) {
                        autoPaused = true;
                    }
                    pause();
                    break;
                default:
                    break;
            }
        }
    };

    private void reportTextStatistics(String text, String domain) {
        //上报领域语音包使用次数
        if (!TextUtils.isEmpty(domain)) {
            EventTracker.report("event_tts_sync_person");
        }
        // send tts text statistics
        if (isAllowTTSTextStatistic()) {
            EventTracker.report(new TrackEvent.EventBuilder().setEvent("event_tts_text").put("tts_text", text).build());
            SpeechLogger.logD("   EVENT_TTS_TEXT ");
        }
    }

    public boolean isAllowTTSTextStatistic() {
        // Counts every accepted synthesis, then reports only the calls whose count falls in the
        // window [uploadNumber, uploadNumber + uploadCount). For example, uploadNumber 3 and
        // uploadCount 2 make only calls 3 and 4 report.
        synthesisCount++;
        k apolloExperiment = a_2.a("Android_tts_text_share_toggle");
        if (apolloExperiment != null && apolloExperiment.b()) {
            i apolloParameters = apolloExperiment.c();
            int uploadNumber = apolloParameters.a("uploadNumber", 0);
            int uploadCount = apolloParameters.a("uploadCount", 0);
            SpeechLogger.logD("omega", "  uploadNumber = " + uploadNumber + "    uploadCount = " + uploadCount + "  (synthesisCount - number) = " + (synthesisCount - uploadNumber));
            if (synthesisCount >= uploadNumber && synthesisCount - uploadNumber < uploadCount) {
                return true;
            }
        }
        return false;
    }

    /**
     * Per-instance counter, incremented on each isAllowTTSTextStatistic call and never reset.
     */
    private int synthesisCount;

    /**
     * Default player callback: relays each player event to the Handler and keeps playerStatus in
     * step with the real player.
     */
    protected class PlayerListener implements PlayerCallback {

        @Override
        public void onStart(PlayerEvent event) {
            SpeechLogger.logD("start playing");
            handler.sendEmptyMessage(1);
            setPlayerStatus(AUDIO_PLAYER_STATE_PLAYING);
        }

        @Override
        public void onProgress(PlayerEvent event, byte[] buffer, int progress) {
            // The progress value is sent as arg1 and the buffer as obj, matching the unpacking in
            // handler case 4.
            Message message = handler.obtainMessage(4, progress, 0);
            message.obj = buffer;
            handler.sendMessage(message);
        }

        @Override
        public void onPause(PlayerEvent event) {
            SpeechLogger.logD("player paused");
            handler.sendEmptyMessage(5);
            setPlayerStatus(AUDIO_PLAYER_STATE_PAUSE);
        }

        @Override
        public void onResume(PlayerEvent playerEvent) {
            SpeechLogger.logD("player resumed");
            handler.sendEmptyMessage(6);
            setPlayerStatus(AUDIO_PLAYER_STATE_PLAYING);
        }

        @Override
        public void onFinish(PlayerEvent event) {
            SpeechLogger.logD("player finished");
            // The state goes to IDLE and focus is released first, so the next request is accepted
            // even when pendingCount holds back the finish callback.
            setPlayerStatus(AUDIO_PLAYER_STATE_IDLE);
            if (audioManager != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
            if (pendingCount == 0) {
                handler.sendEmptyMessage(9);
            }
        }

        @Override
        public void onError(PlayerEvent event, int error) {
            SpeechLogger.logE("player error, code: " + error);
            // The error is posted before the cleanup, so the listener sees onError followed by no
            // onCancel.
            handler.obtainMessage(10, new SpeechError(error)).sendToTarget();
            cancelPotentialTasks();
        }
    }

    /**
     * Default synthesis callback: forwards audio chunks to the Handler and treats a call to
     * onSynthesizeError with a zero code as normal completion.
     */
    protected class CommonSynthesizerListener implements SynthesizerParams {

        private String text;

        public CommonSynthesizerListener(String text) {
            this.text = text;
        }

        @Override
        public void onSynthesisEvent(SynthesisData data, int event) {
        }

        @Override
        public void onNewDataArrive(SynthesisData data, byte[] newData, boolean isLastData) {
            SpeechLogger.logD("onNewDataArrive" + "--CommonSynthesizerListener==" + isLastData);
            // arg1 is 1 for the final chunk, which handler case 2 turns back into a boolean.
            handler.obtainMessage(2, isLastData ? 1 : 0, 0, newData).sendToTarget();
        }

        @Override
        public void onSynthesizeError(SynthesisData data, int error, String description) {
            // When synthesis stops before playback began, the state goes back to IDLE so that new
            // requests are accepted.
            if (!playerStarted) {
                setPlayerStatus(AUDIO_PLAYER_STATE_IDLE);
            }
            // For the embedded engine a zero code means completion, so an empty final chunk is
            // sent to close the data stream for the listener.
            if (getEngineType() == SYNTHESIZER_RESERVE && error == SpeechSynthesizer.SYNTHESIZER_SUCCESS) {
                handler.obtainMessage(2, 1, 0, new byte[0]).sendToTarget();
            }
            // On a real error: the data is marked as failed, then everything is cancelled, then
            // onError and onSynthesizeFinish are posted, in that order.
            if (error != 0) {
                SpeechLogger.logE("synthesize error, code: " + error);
                dataManager.markError(true);
                cancelPotentialTasks();
                handler.obtainMessage(10, new SpeechError(error)).sendToTarget();
                handler.sendEmptyMessage(8);
            }
            // An error is stored for offline analysis only when a stat database exists, the remote
            // toggle passes, and isUploadableError accepts the code. Zero codes also pass that
            // filter.
            if (statDb != null && a_2.a("Android_tts_offline_analysis_share_toggle").b() && isUploadableError(error)) {
                StatRecordTask task = new StatRecordTask(error, description);
                try {
                    // Runs on the embedded engine's static thread pool. A rejected submission is
                    // only printed, so the record is lost.
                    EmbeddedSpeechSynthesizer.threadPool.execute(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        protected class StatRecordTask implements Runnable {

            private int errorCode;
            private String errorText;

            public StatRecordTask(int code, String text) {
                this.errorCode = code;
                this.errorText = text;
            }

            @Override
            public void run() {
                // Locks the shared database object so that concurrent tasks do not interleave
                // record and save.
                synchronized (statDb) {
                    if (!statDb.isReady()) {
                        try {
                            // Only the code modulo 1000 is stored. For example, 3001 is stored as
                            // 1 and 2014 as 14, so codes from different thousands can collide.
                            statDb.record(System.currentTimeMillis(), errorCode % 1000, errorText);
                            StatDbHelper.save(context);
                            SpeechLogger.logD("mStatDb  code =  " + errorCode % 1000 + "  text = " + errorText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        private boolean isUploadableError(int code) {
            boolean upload = true;
            // The missing-library code and the value 10 are excluded. Every other code, including
            // zero, is uploadable.
            if (code == SpeechSynthesizer.SYNTHESIZER_SO_UNSATISFIED_LINK_ERROR || code == 10) {
                upload = false;
            }
            SpeechLogger.logE("  errorCode = " + code + "   isUploadError =" + upload);
            return upload;
        }
    }
}
