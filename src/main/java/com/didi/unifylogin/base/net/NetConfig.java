package com.didi.unifylogin.base.net;

import com.didi.unifylogin.listener.LoginListenerRegistry;
import com.didi.unifylogin.listener.LoginListeners;

import java.util.Locale;

/**
 * What the login requests and pages are set to: the language of the host's locale provider, or
 * of the device.
 */
public class NetConfig {

    /** A language tag such as "zh-CN". */
    public String getLanguage() {
        LoginListeners.LocaleProvider provider = LoginListenerRegistry.getLocaleProvider();
        Locale locale = provider != null && provider.getLocale() != null ? provider.getLocale() : Locale.getDefault();
        return locale.toLanguageTag();
    }
}
