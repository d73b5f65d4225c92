package com.didi.unifylogin.presenter.view;

import com.didi.unifylogin.base.contract.BaseView;
import com.didi.unifylogin.utils.choice.ChoiceItem;

import java.util.List;

/**
 * 点击登录、注册、获取验证码等按钮需要调用的接口
 */
public interface SetupView extends BaseView {

    /**
     * 刷新页面
     */
    void notifyChanged();

    /**
     * 设置按钮的点击状态
     *
     * @param enable          是否可点击
     * @param cellPhoneLocked 输入框时候锁定
     */
    void setButtonsEnabled(boolean enable, boolean cellPhoneLocked);

    /**
     * 获取手机号
     *
     * @return 手机号
     */
    String getPhoneNumber();

    /**
     * 获取区号
     *
     * @return 区号
     */
    int getAreaCode();

    /**
     * 刷新区号
     */
    void refreshCountry();

    /**
     * 获取返回国家区号列表
     *
     * @return 国家列表
     */
    List<ChoiceItem> getItems();

    /**
     * 设置倒计时
     *
     * @param second
     */
    void setCountdown(int second);

    /**
     * Sets the code type the next send asks for.
     * @param codeType 0 SMS, 1 voice
     */
    void setCodeType(int codeType);

    /**
     * 重置
     */
    void reset();

    /**
     * Back from the identity check (IdentityUtil): whether it passed, and whether the next code
     * goes by voice.
     */
    void handleIdentityBack(boolean passed, boolean voice);
}
