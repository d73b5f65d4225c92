/*
 * Status fields shared by every response bean; both flags start false.
 */
package com.didi.aam.thanos.bean;

public class BaseBean {
    public boolean isApiSuccess = false;
    public boolean success = false;
    public String code;
    public String msg;
    public int status;
}
