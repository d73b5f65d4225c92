/*
 * A base for prompt pages whose title, subtitles, item list and button label all come from the
 * messenger's PromptPageData. Subclasses supply the state and the next-button listener. This class
 * binds the views, uses the default presenter and turns off back navigation.
 */
package com.didi.unifylogin.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.TextUtil;
import com.didi.unifylogin.base.net.pojo.entity.PromptPageData;
import com.didi.unifylogin.base.presenter.DefaultLoginPresenter;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.adapter.PromptAdapter;

public abstract class PromptFragment extends AbsLoginBaseFragment {
    TextView promptTitleView;
    TextView promptSubTitleView;
    TextView subSecondTitleView;
    ListView contentList;
    Button nextButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_prompt, container, false);
        promptTitleView = (TextView) view.findViewById(R.id.tv_title);
        promptSubTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
        subSecondTitleView = (TextView) view.findViewById(R.id.tv_sub_sencend_title);
        contentList = (ListView) view.findViewById(R.id.lv_des);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        return view;
    }


    @Override
    protected void initData() {
        super.initData();
        PromptPageData data = messenger.getPromptPageData();
        // With no page data, every view keeps its layout content, including the button label.
        if (data == null) {
            return;
        }
        promptTitleView.setText(data.getTitle());
        promptSubTitleView.setText(data.getSubTitle());
        // The second subtitle is made visible only when it is non-empty. It is never hidden here,
        // so otherwise its visibility comes from the layout.
        if (!TextUtil.isEmpty(data.getSubSecondTitle())) {
            subSecondTitleView.setText(data.getSubSecondTitle());
            subSecondTitleView.setVisibility(View.VISIBLE);
        }
        // A new adapter is built from the page's contents on every initData call.
        contentList.setAdapter(new PromptAdapter(context, data.getContents()));
        nextButton.setText(data.getBtnStr());
    }

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        return new DefaultLoginPresenter<>(this, context);
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }
}
