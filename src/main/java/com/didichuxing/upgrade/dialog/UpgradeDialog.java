/*
 * Shows an upgrade prompt as an Android dialog filled from an UpdateResponse and optional host
 * appearance settings. A caller sets the response and listener, then calls showDialog. The first
 * show runs onCreate, which inflates the layout and wires the views, so setUpdateInfo must come
 * first. The main button starts as an upgrade button that reports to the listener. Progress
 * updates swap it for a progress bar, and showInstallButton turns it back into an install button.
 * Forced updates hide the ignore button, block cancelling and keep the dialog open after the
 * upgrade click.
 */
package com.didichuxing.upgrade.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.didichuxing.upgrade.DialogAppearance;
import com.didichuxing.upgrade.R;
import com.didichuxing.upgrade.bean.UpdateResponse;
import com.didichuxing.upgrade.controller.DownloadConfig;
import com.didichuxing.upgrade.util.FileUtil;
import com.didichuxing.upgrade.util.NetworkUtils;

public class UpgradeDialog extends Dialog implements DialogView{

    // bottom buttons
    private Button oneButton;  // upgrade
    /**
     * Hidden for forced updates; clicking it reports onIgnore and then always dismisses the
     * dialog.
     */
    private ImageView ignoreButton;  // ignore update

    // progress view
    private FrameLayout progressLayout;
    private TextView progressText;
    private ProgressBar progressBar;

    private UpgradeListener listener;

    /**
     * Used for string lookups, the show-time Activity/Application checks and installing the APK.
     */
    private Context context;
    /**
     * Read by initViews and the button handlers; it stays null until setUpdateInfo runs, which
     * must happen before the first show.
     */
    private UpdateResponse updateResponse;
    private LinearLayout msgRoot;
    private TextView titleView;

    public UpgradeDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_upgrade_dialog);
        // Touches outside never close the dialog; whether the back key can close it is decided by
        // setUpdateInfo.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    public void setUpdateInfo(@NonNull UpdateResponse update) {
        // Forced updates make the dialog non-cancelable, so the back key cannot close it.
        // initViews also reads this response later.
        this.updateResponse = update;
        // 是否强更根据UpdateResponse
        setCancelable(!updateResponse.isForce);
    }

    @Override
    public void showDialog() {
        // Returns without showing for a null context, a finishing Activity or an Application
        // context; any other Context is shown.
        if(context == null){
            return;
        }
        if(context instanceof Activity){
            if(((Activity) context).isFinishing()){
                return;
            }
        }else if(context instanceof Application){//禁止放入application
            return;
        }
        show();
    }

    public boolean isDialogShowing() {
        return this.isShowing();
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    public void dismissDialog() {
        this.dismiss();
    }

    /**
     * update progress
     */
    public void updateProgress(int progress) {
        // Needs the views from onCreate, so call this only after the dialog has been shown. The
        // switch to the progress area happens before the range check, so a value such as 150 still
        // hides the button but leaves the text and bar unchanged. For 42, the text is
        // download_progress_tv formatted with "42%" and the bar is set to 42.
        progressLayout.setVisibility(View.VISIBLE);
        oneButton.setVisibility(View.GONE);
        if (progress < 0 || progress > 100) {
            return;
        }
        String s = context.getString(R.string.download_progress_tv, progress + "%");
        progressText.setText(s);
        progressBar.setProgress(progress);
    }

    /**
     * 当发现已经存在安装包时，需要显示安装按钮
     * 点击直接安装
     */

    public void showInstallButton(final boolean force, final String path) {
        // Both branches replace the upgrade click handler, so the button no longer calls
        // onUpgrade. A forced update keeps the dialog open after starting the install; otherwise
        // the dialog is dismissed.
        if (force) {
            progressLayout.setVisibility(View.GONE);
            oneButton.setVisibility(View.VISIBLE);
            oneButton.setText(context.getString(R.string.go_to_install));
            oneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FileUtil.installApk(context, path);
                }
            });
        } else {
            progressLayout.setVisibility(View.GONE);
            oneButton.setVisibility(View.VISIBLE);
            oneButton.setText(context.getString(R.string.go_to_install));
            oneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FileUtil.installApk(context, path);
                    dismiss();
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Width is 0.712 of the value from NetworkUtils.getScreenWidth(), truncated, so 1080
            // gives 768; the height wraps its content.
            window.setLayout((int) (NetworkUtils.getScreenWidth() * 0.712), ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0.4f;//背景灰度
            // dimAmount only takes effect when FLAG_DIM_BEHIND is set, so both are applied.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // onShown fires only after the window has been sized and dimmed.
        if (listener != null) {
            listener.onShown();
        }
    }

    private void initViews() {
        // 宿主提供的图标和文案
        DialogAppearance appearance = DownloadConfig.dialogAppearance;
        if (appearance != null) {
            findViewById(R.id.ll_upgrade_appearance).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.iv_upgrade_logo)).setImageResource(appearance.getLogo());
            ((TextView) findViewById(R.id.tv_upgrade_header)).setText(appearance.getTitle());
            ((TextView) findViewById(R.id.tv_upgrade_subtitle)).setText(appearance.getSubtitle());
            TextView description = findViewById(R.id.tv_upgrade_desc);
            description.setVisibility(View.VISIBLE);
            description.setText(appearance.getDescription());
        }

        //标题
        titleView = findViewById(R.id.tv_upgrade_title);
        // Relies on setUpdateInfo having run before the first show.
        titleView.setText(updateResponse.updateTitle);

        // 提示文案
        msgRoot = findViewById(R.id.ll_msg_root);
        addMessages(msgRoot, updateResponse.updateDesc);

        // 忽略按钮
        ignoreButton = findViewById(R.id.iv_upgrade_btn_ignore);
        ignoreButton.setVisibility(updateResponse.isForce ? View.GONE : View.VISIBLE);
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIgnore();
                }
                dismissDialog();
            }
        });

        oneButton = findViewById(R.id.btn_upgrade_one_btn);
        oneButton.setVisibility(View.VISIBLE);
        oneButton.setText(updateResponse.updateBtn);
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击升级按钮
                if (listener != null) {
                    listener.onUpgrade(updateResponse);
                }
                // A forced update keeps the dialog on screen after the click, so it is still there
                // for later progress or install changes.
                if (!updateResponse.isForce) {
                    dismissDialog();
                }
            }
        });

        //进度
        progressLayout = findViewById(R.id.fl_progress);
        // Stays hidden until the first updateProgress call.
        progressLayout.setVisibility(View.GONE);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.pb_progress);
    }

    @Override
    public void hide() {
        // onHidden is raised only from hide(); the dismiss paths in this class call dismiss()
        // instead.
        super.hide();
        if (listener != null) {
            listener.onHidden();
        }
    }

    private void addMessages(ViewGroup root, String msg) {
        // A null root or empty text adds no rows.
        if (root == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The brackets make '|' a literal separator rather than regex alternation.
        // "Faster|Fixes|New UI" gives three parts, of which only "Faster" and "Fixes" are shown.
        // split also drops trailing empty parts.
        String[] msgs = msg.split("[|]");
        int len = msgs.length;
        for (int i = 0; i < len; i++) {
            if (i >= 2) {
                break;
            }
            //最多只显示两行消息
            View item = LayoutInflater.from(root.getContext()).inflate(R.layout.upgrade_msg_item_layout, null);
            TextView messageView = item.findViewById(R.id.tv_upgrade_msg);
            messageView.setText(msgs[i]);
            root.addView(item);
        }
    }

    public interface UpgradeListener {

        /**
         * Called at the end of show(), after the window is set up.
         */
        void onShown();

        void onHidden();

        /**
         * 升级的回调
         * 用户点击升级后触发 用户安装需要自己处理
         */
        void onUpgrade(UpdateResponse updateResponse);

        /**
         * The user has temporarily ignore upgrading
         */
        void onIgnore();
    }

}
