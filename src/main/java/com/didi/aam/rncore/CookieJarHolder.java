/*
 * Lets React Native's networking layer store and read cookies through the first okhttp CookieJar
 * it is given. Later setCookieJar calls and removeCookieJar leave that jar in place. Until a jar
 * is set, saving does nothing and loading returns an empty list, so requests go out without
 * cookies.
 */
package com.didi.aam.rncore;

import android.support.annotation.Nullable;

import com.facebook.react.modules.network.CookieJarContainer;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/*  
 * cookie的保存和读取都委托给第一次设置的okhttp CookieJar.
 */
public class CookieJarHolder implements CookieJarContainer {
	@Nullable
	private CookieJar cookieJar = null;

	@Override
	public void setCookieJar(CookieJar cookieJar) {
		if (this.cookieJar == null) {
			this.cookieJar = cookieJar;
		}
	}

	@Override
	public void removeCookieJar() {

	}

	@Override
	public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
		if (cookieJar != null) {
			cookieJar.saveFromResponse(url, cookies);
		}
	}

	@Override
	public List<Cookie> loadForRequest(HttpUrl url) {
		if (cookieJar != null) {
			return cookieJar.loadForRequest(url);
		}
		return Collections.emptyList();
	}

}
