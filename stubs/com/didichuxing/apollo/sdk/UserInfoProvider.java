// Stand-in for Apollo's user-info provider, which the app implements; the stand-in keeps it.
package com.didichuxing.apollo.sdk;

public interface UserInfoProvider {

    String getPhone();

    String getToken();

    String getUid();

    String getLatitude();

    String getLongitude();

    String getCityId();

    String getDeviceId();

    String getExtraInfo();
}
