/*
 * Title bar view with a back icon, a title and a right-hand text, each found by id in its layout.
 * initViews binds these child views and runs in one of two ways: from the layoutId constructor
 * after it inflates that layout, or from onFinishInflate when the bar comes from XML. The setters
 * dereference those views, so one of these paths must have run first. Back clicks go to a listener
 * that can be set later, while right-text clicks go out as a local broadcast rather than to a
 * listener.
 */
package com.didi.aam.thanos.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.didi.aam.DIDIApplication;
import com.didi.aam.R;

public class CommonTitleBar extends RelativeLayout {

    private ImageView backIcon;
    private TextView rightText;
    private TextView titleView;
    private View.OnClickListener backListener;
    private View.OnClickListener closeListener;

    public enum TITLE_BAR_STYTLE {
        STYLE_WHITE, STYLE_GRAY, STYLE_BLACK
    }

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    /**
     * Inflates the given layout into this bar and binds its children at once, for bars created in
     * code rather than from XML.
     */
    public CommonTitleBar(Context context, int layoutId) {
        this(context, null);
        inflate(context, layoutId, this);
        initViews();
    }

    public CommonTitleBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called when the bar is inflated from XML, after its children exist, so their ids can be
     * found.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        // A missing id leaves a field null and makes setOnClickListener throw. The catch prints
        // the error, and binding stops at that point.
        try {
            backIcon = (ImageView) findViewById(R.id.iv_back);
            titleView = (TextView) findViewById(R.id.tv_title);
            rightText = (TextView) findViewById(R.id.tv_right);
            // backListener is read at click time, so setTitleBackListener works before or after
            // binding. With no listener set, the click does nothing.
            backIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backListener != null) {
                        backListener.onClick(v);
                    }
                }
            });
            rightText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any local receiver registered for the action "rightTextClick" gets this
                    // intent, with an empty JSON object as its data extra.
                    Intent intent = new Intent("rightTextClick");
                    intent.putExtra("data", "{}");
                    LocalBroadcastManager.getInstance(DIDIApplication.instance).sendBroadcast(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only STYLE_BLACK also swaps the back icon for a white one. Gray and white change only the
     * background and title colour, and a null style changes nothing.
     */
    public void setTitleBarStyle(TITLE_BAR_STYTLE style) {
        if (style == TITLE_BAR_STYTLE.STYLE_GRAY) {
            setBackgroundColor(getResources().getColor(R.color.color_4A4C5B_100));
            titleView.setTextColor(getResources().getColor(R.color.color_FFFFFF_100));
        } else if (style == TITLE_BAR_STYTLE.STYLE_WHITE) {
            setBackgroundColor(getResources().getColor(R.color.color_FFFFFF_100));
            titleView.setTextColor(getResources().getColor(R.color.color_2A2A2D_100));
        } else if (style == TITLE_BAR_STYTLE.STYLE_BLACK) {
            backIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_white_title_back));
            setBackgroundColor(getResources().getColor(R.color.color_353743_100));
            titleView.setTextColor(getResources().getColor(R.color.color_FFFFFF_100));
        }


    }

    public void setTvTitle(String title) {
        titleView.setText(title);
    }

    public void setTvTitle(int resId) {
        titleView.setText(resId);
    }

    public void setBackVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so the hidden icon frees its space in the layout.
        backIcon.setVisibility(visible ? View.VISIBLE : GONE);
    }

    public void setBackIcon(String url) {
        // Glide loads the URL as a center-cropped bitmap, shows the default back icon until the
        // image arrives, and uses no fade-in.
        Glide.with(getContext()).load(url).asBitmap().centerCrop().placeholder(R.mipmap.business_icon_title_back).dontAnimate().into(backIcon);
    }

    public void setTitleBackListener(View.OnClickListener backListener) {
        this.backListener = backListener;
    }

    public void setTitleClickListener(final View.OnClickListener listener) {
        // Each call replaces the title's click listener. A null listener leaves the title
        // clickable but inert.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setTitleCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }

    public void setRightText(String right) {
        rightText.setText(right);
        // Setting text also makes the view visible; hideRightText hides it again.
        rightText.setVisibility(View.VISIBLE);
    }

    public void hideRightText() {
        rightText.setVisibility(View.GONE);
    }
}
