/*
 * Declares member injection for the download and Bluetooth printer services;
 * DaggerServiceComponent implements both.
 */
package com.didi.aam.app.di;

import com.didi.aam.common.services.DownloadService;
import com.didi.aam.oil.service.bp.service.BluetoothPrinterService;

public interface ServiceInjector {
  void injectDownloadService(DownloadService downloadService);

  void injectBluetoothPrinterService(BluetoothPrinterService bluetoothPrinterService);
}
