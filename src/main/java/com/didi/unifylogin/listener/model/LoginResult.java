package com.didi.unifylogin.listener.model;

/**
 * What an account callback is told.
 */
public class LoginResult {
}
