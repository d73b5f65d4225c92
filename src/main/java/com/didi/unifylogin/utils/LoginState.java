package com.didi.unifylogin.utils;

/**
 * The pages of the login flows; the host activity shows one page per state.
 */
public enum LoginState {
    STATE_INPUT_PHONE,
    STATE_CODE,
    STATE_PASSWORD,
    STATE_CAPTCHA,
    STATE_VERIFY_EMAIL,
    STATE_CERTIFICATION,
    STATE_SET_PWD,
    STATE_RESET_PWD,
    STATE_PRE_RETRIEVE,
    STATE_CONFIRM_PHONE,
    STATE_FORGET_CELL,
    STATE_NEW_PHONE,
    STATE_NEW_CODE,
    STATE_PRE_SET_CELL,
    STATE_SETCELL_ERROR,
    STATE_CONFIRM_SNATCH,
    STATE_PRE_SET_EMAIL,
    STATE_EMAIL_ACTION,
    STATE_BIND_EMAIL,
    STATE_CANCEL,
    STATE_THIRD_PARTY_SET
}
