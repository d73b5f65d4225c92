/*
 * Camera activity that scans a QR code and returns its text to the caller. onCreate builds the
 * camera preview and then a handler that starts a background decode thread. onResume asks the
 * handler to restart, which moves it to the preview state and sends the decode thread a request
 * for a preview frame. A failed decode requests another frame, and a successful one reaches
 * handleDecode, which strips 0xFFFF characters, returns the text in the result intent and
 * finishes. An empty result pauses scanning, and onDestroy stops the decode thread through the
 * handler.
 */
package com.didi.thanos.debug.qr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.RenderScript;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.didi.thanos.debug.R;
import com.didi.thanos.debug.qr.camera3.MyApplicationInterface;
import com.didi.thanos.debug.qr.camera3.preview.Preview;
import com.didi.thanos.debug.qr.extend.DecodeThread;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 利用已有框架进行二维码扫描时使用自定义代码封装
 */
public class CaptureExtendActivity extends Activity implements View.OnClickListener {
    /**
     * Result intent keys for the decoded text and for a result code, which handleDecode sets to 0.
     */
    public static final String EXTRA_RESULT = "intent_qr_result";
    public static final String EXTRA_ERROR = "intent_qr_result_code";


    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 0;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    private static final int REQ_SELECT_PICTURE = 1001;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    public static final int NORMAL_TYPE = 1;// 默认扫码类型

    /**
     * Read from the scan_type extra in onCreate, defaulting to NORMAL_TYPE.
     */
    private int mScanType = NORMAL_TYPE;

    /**
     * Character value that handleDecode drops from the decoded text.
     */
    private static final int UTF_FFFF = 0x0000FFFF;
    private MyApplicationInterface mApplicationInterface;


    private MainActivityHandler mMainActivityHandler;

    private Preview mPreview;

    private TextView mMsgTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thanos_sdk_activity_scanqr_extend);
        mApplicationInterface = new MyApplicationInterface(this, savedInstanceState);
        setWindowFlagsForCamera();
        // The preview must exist before the handler is built, because the handler's constructor
        // reads it through getViewfinderView.
        mPreview = new Preview(mApplicationInterface, ((ViewGroup) this.findViewById(R.id.preview)));
        if (mMainActivityHandler == null) {
            Map<DecodeHintType, Object> map = new HashMap<>(2);
            // Only the TRY_HARDER hint is given, with a null value; no formats or character set
            // are passed.
            map.put(DecodeHintType.TRY_HARDER, null);
            mMainActivityHandler = new MainActivityHandler(CaptureExtendActivity.this, null, map, null);
        }

        mMsgTextView = (TextView)findViewById(R.id.scanqr_msg);
        Intent intent = getIntent();
        // Optional prompt text from the caller replaces the layout's message when it is non-empty.
        String msg = intent.getStringExtra("scan_msg");
        if (!TextUtils.isEmpty(msg)) {
            mMsgTextView.setText(msg);
        }
        mScanType = intent.getIntExtra("scan_type", NORMAL_TYPE);
    }

    protected void showRetryDialog() {
        // Moves the handler to DONE, so failed decodes stop asking for frames until a
        // restart_preview message arrives.
        Handler handler = getHandler();
        handler.sendEmptyMessage(R.id.decode_pause);
    }

    @Override
    protected void onDestroy() {
        mPreview.onDestroy();

        if (mApplicationInterface != null) {
            mApplicationInterface.onDestroy();
        }

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            RenderScript.releaseAllContexts();
        }

        Handler handler = getHandler();
        // The quit is queued to the handler, which then stops the decode thread and waits briefly
        // for it.
        handler.sendEmptyMessage(R.id.quit);

        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().getRootView().setBackgroundColor(Color.BLACK);
        mPreview.onResume();
        // Even with zero delay the restart goes through the handler's queue, so it runs after
        // onResume returns.
        restartPreviewAfterDelay(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPreview.onPause();
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A picked image's uri is forwarded to the handler as the message object.
            case REQ_SELECT_PICTURE:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    if (uri == null)
                        return;
                    Message message = Message.obtain();
                    message.obj = uri;
                    getHandler().sendMessage(message);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Camera orientation is recomputed for the new configuration before the superclass call.
        mPreview.setCameraDisplayOrientation();
        super.onConfigurationChanged(newConfig);
    }

    public void setBrightnessForCamera(final boolean on) {
        final WindowManager.LayoutParams layout = getWindow().getAttributes();
        if (on) {
            // 1.0 is full brightness; BRIGHTNESS_OVERRIDE_NONE hands control back to the system
            // setting.
            layout.screenBrightness = 1.0f;
        } else {
            layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        // The attributes are applied on the UI thread, so this method may be called from another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().setAttributes(layout);
            }
        });
    }

    public void setWindowFlagsForCamera() {
        setBrightnessForCamera(false); // use the default screen brightness
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (mApplicationInterface != null) {
            mApplicationInterface.onSaveInstanceState(state);
        }
    }

    public Preview getPreview() {
        return mPreview;
    }

    void handleDecode(Result rawResult) {
        String result = rawResult.getText();

        //二维码结果回调
        if (!TextUtils.isEmpty(result)) {
            //过滤掉0xFFFF字符
            StringBuilder sb = new StringBuilder();
            // Copies every char except 0xFFFF; e.g. the chars a, 0xFFFF, b become ab.
            for (int i = 0; i < result.length(); i++) {
                char selectedChar = result.charAt(i);
                if (UTF_FFFF != selectedChar) {
                    sb.append(selectedChar);
                }
            }
            // Code 0 marks success; setQrResult always reports RESULT_OK and finishes the
            // activity.
            setQrResult(0, sb.toString());
        } else {
            showRetryDialog();
        }
    }

    public void restartPreviewAfterDelay(long delayMS) {
        if (mMainActivityHandler != null) {
            mMainActivityHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
     }

    private void setQrResult(int resultCode, String result) {

        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_ERROR, resultCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    Preview getViewfinderView() {
        return mPreview;
    }
    /**
     * Null until onCreate builds the handler, which restartPreviewAfterDelay checks for.
     */
    public Handler getHandler() {
        return mMainActivityHandler;
    }

    //Request for camera permission, Android 6.0 or higher version
    public void requestCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Permission is requested only when no rationale is due; when one is due, nothing is
        // requested.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    //Request for write external storage permission, Android 6.0 or higher version
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
        }
    }


    /**
     * Drives the scan loop on the thread that created it. PREVIEW means a frame is out for
     * decoding, and SUCCESS means it is waiting for a restart. DONE ignores decode results and
     * frame requests until a restart_preview arrives.
     */
    private static class MainActivityHandler extends Handler {
        private static final int QUIT_WAIT_TIME = 500;
        private final DecodeThread mDecodeThread;
        private final CaptureExtendActivity mActivity;

        private Preview mPreview;

        private enum State {
            PREVIEW, SUCCESS, DONE
        }
        private State mState;


        public MainActivityHandler(CaptureExtendActivity activity,
                                   Collection<BarcodeFormat> decodeFormats,
                                   Map<DecodeHintType, ?> baseHints, String characterSet) {
            this.mActivity = activity;
            this.mPreview = activity.getViewfinderView();
            mDecodeThread = new DecodeThread(activity, decodeFormats, baseHints, characterSet);
            mDecodeThread.start();
            // Starts in SUCCESS so the first restart_preview can move it to PREVIEW.
            mState = State.SUCCESS;

        }

        @Override
        public void handleMessage(final Message message) {
            if (message.what == R.id.restart_preview) {
                mState = State.SUCCESS;
                restartPreviewAndDecode();
            } else if (message.what == R.id.decode_succeeded) {
                // Results that arrive outside PREVIEW, such as after a pause or quit, are dropped;
                // zoom is reset before the result is handled.
                if (mState == State.PREVIEW) {
                    mState = State.SUCCESS;
                    mPreview.zoomTo(0);
                    mActivity.handleDecode((Result) message.obj);
                }
            } else if (message.what == R.id.decode_failed) {
                // We're decoding as fast as possible, so when one decode fails, start another.
                if (mState == State.PREVIEW) {
                    mPreview.requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
                }
            } else if (message.what == R.id.return_scan_result) {
                mActivity.setResult(Activity.RESULT_OK, (Intent) message.obj);
                mActivity.finish();
            } else if (message.what == R.id.decode_image) {
                Handler decodeHandler = mDecodeThread.getHandler();
                // Image decodes skip the state checks and are handed to the decode thread under
                // the same id.
                Message msg = Message.obtain(decodeHandler, R.id.decode_image);
                msg.obj = message.obj;
                decodeHandler.sendMessage(msg);
            } else if (message.what == R.id.decode_points) {
                if (mState == State.PREVIEW) {
                    try {
                        // Zoom failures are ignored so that scanning continues.
                        mPreview.increaseZoom();
                    } catch (Exception e) {

                    }
                }
            } else if (message.what == R.id.decode_pause) {
                mState = State.DONE;
            } else if (message.what == R.id.quit) {
                quitSynchronously();
            }
        }

        public void quitSynchronously() {
            mState = State.DONE;
            // Tells the decode thread to quit, then waits up to QUIT_WAIT_TIME ms (500) for it to
            // end.
            Message quit = Message.obtain(mDecodeThread.getHandler(), R.id.quit);
            quit.sendToTarget();
            try {
                // Wait at most half a second
                mDecodeThread.join(QUIT_WAIT_TIME);
            } catch (InterruptedException e) {
                // continue
            }
            // Drops results the decode thread posted before quitting, so none reach an activity
            // that is finishing.
            removeMessages(R.id.decode_succeeded);
            removeMessages(R.id.decode_failed);

        }

        private void restartPreviewAndDecode() {
            // Guards against sending a second frame request while one is still out.
            if (mState == State.SUCCESS) {
                mState = State.PREVIEW;
                mPreview.requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
            }
        }
    }
}
