/*
 * Minimal web page screen. start packs a url and title into the intent; onCreate reads them back,
 * sets the title bar and back button, then configures and loads the WebView. When a page asks for
 * a file, the WebView's callback is parked in one of two fields and the system image picker opens
 * under request code 1111. onActivityResult then gives the picked image, or null on cancel, to
 * whichever callback is set and clears it, so each request is answered once.
 */
package com.didi.aam.common.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.didi.aam.R;

public class EmptyWebViewActivity extends FragmentActivity {

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, EmptyWebViewActivity.class);
        intent.putExtra(WebViewContract.URL, url);
        intent.putExtra(WebViewContract.TITLE, title);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity context starts it in the caller's task.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private String url;
    private String title;
    private TextView titleView;
    private View backButton;
    private WebView webView;

    protected void parseIntent(Intent intent) {
        // A null intent leaves url and title null, so onCreate keeps the layout's own title text.
        if (intent == null) {
            return;
        }
        url = intent.getStringExtra(WebViewContract.URL);
        title = intent.getStringExtra(WebViewContract.TITLE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_webview);
        parseIntent(getIntent());

        titleView = (TextView) findViewById(R.id.title);
        // An empty or missing title leaves the layout's text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initWebView();
    }

    protected void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on, and the wide viewport with overview mode fits the
        // page to the screen width. Mixed HTTP content is refused on API 21 and above, where that
        // setting exists.
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(true);
        settings.setBlockNetworkImage(false);
        settings.setUseWideViewPort(true);
        // 关键点
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Script cannot open new windows without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                super.shouldOverrideUrlLoading(view, url);
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so a page with an invalid certificate is
                // not shown.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView,
                    ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the app will answer through
                // filePathCallback; the answer is given in onActivityResult.
                uploadMessageAboveL = filePathCallback;
                openImagePicker();
                return true;
            }

            // Called by older WebView versions that do not use onShowFileChooser
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Older path: a single-Uri callback is kept in the other field, and
                // onActivityResult answers both kinds.
                uploadMessage = uploadMsg;
                openImagePicker();
            }
        });

        webView.loadUrl(url);
    }

    private void openImagePicker() {
        Intent getAlbum = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Only images from external media are offered; onActivityResult matches the same 1111
        // code.
        startActivityForResult(getAlbum, 1111);
    }

    /**
     * Pending file-chooser callbacks, one for each WebView callback style; each is set when a
     * chooser opens and cleared once it has received a value.
     */
    private ValueCallback<Uri> uploadMessage;

    private ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1111) {
            // Nothing is pending, for example when the callback was already answered, so the
            // result is ignored.
            if (null == uploadMessageAboveL && null == uploadMessage) {
                return;
            }
            // A cancel or failure must still be answered: passing null tells the WebView that no
            // file was chosen.
            if (resultCode != RESULT_OK) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
            if (resultCode == RESULT_OK) {
                // The result is the picked image's Uri, or null when no intent came back.
                Uri result = (requestCode != 1111 || intent == null) ? null : intent.getData();
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    // The newer callback takes an array, so one picked image becomes a one-element
                    // array.
                    uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                    uploadMessageAboveL = null;
                }
            }
        }
    }
}
