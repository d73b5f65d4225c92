// Stand-in for Weex's IWXStatisticsListener: engine milestones reported to the host.
package com.taobao.weex;

public interface IWXStatisticsListener {

    void onSDKEngineInitialize();

    void onJsFrameworkStart();

    void onJsFrameworkReady();

    void onFirstScreen();

    void onFirstView();

    void onHttpStart();

    void onHeadersReceived();

    void onHttpFinish();

    void onException(String instanceId, String errCode, String msg);
}
