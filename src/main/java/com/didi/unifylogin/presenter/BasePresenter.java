package com.didi.unifylogin.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.net.pojo.request.CodeParam;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.contract.SettingView;
import com.didi.unifylogin.fragment.NewCodeFragment;
import com.didi.unifylogin.presenter.view.SetupView;
import com.didi.unifylogin.utils.IdentityUtil;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.callback.BaseCallback;
import com.didi.unifylogin.utils.choice.ChoiceItem;
import com.didi.unifylogin.utils.phone.PhoneUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The code page's presenter: sends the code to the flow's cell, counts down until it may be sent
 * again, and hands the typed code to its step (submit, submitCode or signInByCode).
 */
public class BasePresenter extends LoginBasePresenter<SettingView> implements SetupView {
    public static final int COUNTDOWN_SECONDS = 60;
    /** Mainland China's calling code; no other country is offered. */
    private static final int AREA_CODE = 86;

    protected List<ChoiceItem> options;
    protected List<ChoiceItem> choices;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            notifyChanged();
            if (secondsLeft > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public BasePresenter(SettingView view, Context context) {
        super(view, context);
    }

    /** Asks the server to send a code; once sent, the countdown to resending starts. */
    public void sendCode() {
        view.showLoading(null);
        CodeParam param = new CodeParam(context, getScene())
                .setCell(getPhoneNumber())
                .setCodeType(model.getCodeType());
        LoginModel.getNet(context).sendCode(param, new BaseCallback<BaseResponse>(view) {
            @Override
            protected boolean handleResponse(BaseResponse response) {
                if (response.errno == 0) {
                    view.onConfirm();
                    setCountdown(COUNTDOWN_SECONDS);
                    return true;
                }
                view.onRetry();
                return false;
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
                view.onRetry();
            }
        });
    }

    /** The page's submit; steps override one of the three names. */
    public void submit() {
        submitCode();
    }

    public void submitCode() {
        signInByCode();
    }

    public void signInByCode() {
    }

    public void showHint() {
        view.setSubTitle(context.getString(R.string.login_unify_code_sent_to, getAreaCode(),
                PhoneUtils.formatPhone(getPhoneNumber())));
    }

    /** A new list each time, which subclasses may add to. */
    public List<ChoiceItem> getOptions() {
        return new ArrayList<>();
    }

    public List<ChoiceItem> getChoices() {
        return new ArrayList<>();
    }

    public String getNewCell() {
        return model.getNewCell();
    }

    public int getNewCodeType() {
        return model.getNewCodeType();
    }

    public void setNewCodeType(int codeType) {
        model.setNewCodeType(codeType);
    }

    /** A choice the page offers (getItems): 2 retrieves the account by a new cell. */
    public void choose(ChoiceItem item) {
        if (item.id == 2) {
            setScene(LoginScene.SCENE_RETRIEVE);
            transform(LoginState.STATE_PRE_RETRIEVE);
        }
    }

    /** Shows the seconds left, or the resend offer when none are. */
    @Override
    public void notifyChanged() {
        if (secondsLeft > 0) {
            view.showCount(secondsLeft);
        } else {
            view.onRetry();
        }
    }

    /** The code page has no phone field to lock; its send offer follows the countdown. */
    @Override
    public void setButtonsEnabled(boolean enable, boolean cellPhoneLocked) {
    }

    /** The cell the page's codes go to: the new cell on the new-code page, else the flow's cell. */
    @Override
    public String getPhoneNumber() {
        return view instanceof NewCodeFragment ? model.getNewCell() : model.getCell();
    }

    @Override
    public int getAreaCode() {
        return AREA_CODE;
    }

    @Override
    public void refreshCountry() {
        showHint();
    }

    @Override
    public List<ChoiceItem> getItems() {
        List<ChoiceItem> items = new ArrayList<>(getOptions());
        items.addAll(getChoices());
        return items;
    }

    @Override
    public void setCountdown(int second) {
        handler.removeCallbacks(tick);
        secondsLeft = second;
        notifyChanged();
        if (secondsLeft > 0) {
            handler.postDelayed(tick, 1000);
        }
    }

    /** The code type the next send asks for (0 SMS). */
    @Override
    public void setCodeType(int codeType) {
        model.setCodeType(codeType);
    }

    /** Stops the countdown; a code may be sent again at once. */
    @Override
    public void reset() {
        handler.removeCallbacks(tick);
        secondsLeft = 0;
    }

    /** The identity check is over; after a passed one, codes go by voice or SMS as asked. */
    @Override
    public void handleIdentityBack(boolean passed, boolean voice) {
        IdentityUtil.setIdentityBack(false);
        if (passed) {
            setCodeType(voice ? 1 : 0);
        }
    }
}
