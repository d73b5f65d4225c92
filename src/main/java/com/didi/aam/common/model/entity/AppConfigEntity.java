/*
 * Response model for the app configuration request, whose payload holds only a server time; it
 * never asks for re-login.
 */
package com.didi.aam.common.model.entity;

public class AppConfigEntity extends BaseEntity {
    private DataBean data;

    private String msg;
    public int status;

    @Override
    public boolean isSuccess() {
        // A 10000 status with null data still counts as a failure.
        return status == 10000 && data != null;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Override
    public boolean isNeedReLogin() {
        return false;
    }

    public static class DataBean {
        private int server_time;

        public int getServer_time() {
            return server_time;
        }

        public void setServer_time(int server_time) {
            this.server_time = server_time;
        }

    }
}
