/*
 * Declares member injection for four presenter types, WebView, Bluetooth print, AppConfig and
 * IndexBundle; DaggerPresenterComponent implements each by passing the presenter to a matching
 * MembersInjector.
 */
package com.didi.aam.app.di;

import com.didi.aam.common.ui.indexbundle.IndexBundlePresenter;
import com.didi.aam.common.ui.webview.WebViewPresenter;
import com.didi.aam.oil.ui.bp.BluetoothPrintPresenter;
import com.didi.aam.oil.ui.main.AppConfigPresenter;

public interface PresenterInjector {
  void injectWebView(WebViewPresenter webViewPresenter);

  void injectPrinterActivity(BluetoothPrintPresenter bluetoothPrintPresenter);

  void injectMainActivity(AppConfigPresenter appConfigPresenter);

  void injectIndexBundle(IndexBundlePresenter indexBundlePresenter);
}
