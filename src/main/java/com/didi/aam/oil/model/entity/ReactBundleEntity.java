/*
 * Carries a business's login answer: a status code, a message and a data block holding the bundle
 * URL, with BaseEntity's re-login code marking a session to renew.
 */
package com.didi.aam.oil.model.entity;

import com.didi.aam.common.model.entity.BaseEntity;

/**
 * Login answer of a business: the URL of its React Native bundle.
 */
public class ReactBundleEntity extends BaseEntity {
    private int status;
    private String msg;
    private DataBean data;

    @Override
    public boolean isSuccess() {
        // A 10000 status without data still counts as failure, so getData() is non-null whenever
        // isSuccess returns true.
        return status == 10000 && data != null;
    }

    @Override
    public boolean isNeedReLogin() {
        return status == NEED_RE_LOGIN_STATUS_CODE;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String bundle_url;

        public String getBundle_url() {
            return bundle_url;
        }
    }
}
