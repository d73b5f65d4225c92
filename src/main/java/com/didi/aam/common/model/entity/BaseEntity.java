/*
 * Base for response models, each deciding success and whether a new login is needed.
 */
package com.didi.aam.common.model.entity;

public abstract class BaseEntity {
    protected static final int NEED_RE_LOGIN_STATUS_CODE = 10008;
    
    public abstract boolean isSuccess();
    public abstract boolean isNeedReLogin();
}
