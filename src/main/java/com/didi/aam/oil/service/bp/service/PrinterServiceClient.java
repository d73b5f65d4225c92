/*
 * Client side of the printer service. Each request method sends a start intent whose action the
 * service dispatches on, and answers come back as broadcasts that the receiver turns into
 * PrinterListener calls. register must be called before any answer can arrive, and unregister is
 * called once when done. The listener can be set or replaced at any time; while it is null,
 * answers are dropped.
 */
package com.didi.aam.oil.service.bp.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import com.didi.aam.oil.service.bp.PrintDatas;

public class PrinterServiceClient {
	private Context context;
	private PrinterListener listener;

	public PrinterServiceClient(Context context) {
		this.context = context;
	}

	public void setListener(PrinterListener listener) {
		this.listener = listener;
	}

	/**
	 * A null device is answered locally with state 1, the service's none value, and the service is
	 * not started.
	 */
	public void connectPrinter(BluetoothDevice device) {
		if (device == null) {
			if (listener != null) {
				listener.onReceiveConnectState(1, device);
			}
			return;
		}
		Intent intent = new Intent(context, BluetoothPrinterService.class);
		intent.setAction("ACTION_CONNECT_BLUETOOTH");
		intent.putExtra("EXTRA_BLUETOOTH_DEVICE", device);
		context.startService(intent);
	}

	public void printData(PrintDatas data) {
		Intent intent = new Intent(context, BluetoothPrinterService.class);
		intent.setAction("ACTION_PRINT");
		intent.putExtra("EXTRA_PRINT_DATA", data);
		context.startService(intent);
	}

	public void startAutoConnect() {
		Intent intent = new Intent(context, BluetoothPrinterService.class);
		intent.setAction("ACTION_START_AUTO_CONNECT");
		context.startService(intent);
	}

	public void queryConnectState() {
		Intent intent = new Intent(context, BluetoothPrinterService.class);
		intent.setAction("ACTION_GET_CONNECT_STATE");
		context.startService(intent);
	}

	public void queryPrinterUsable() {
		Intent intent = new Intent(context, BluetoothPrinterService.class);
		intent.setAction("ACTION_PRINTER_USABLE");
		context.startService(intent);
	}

	/**
	 * Missing extras fall back to result 0 (success), state 1 (none) and usable true. A device
	 * extra of any other type becomes a null device.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			final String action = intent.getAction();
			if ("ACTION_PRINT_RESULT".equals(action)) {
				if (listener != null) {
					listener.onReceivePrintResult(intent.getIntExtra("EXTRA_PRINT_RESULT", 0),
							intent.getStringExtra("EXTRA_PRINT_RESULT_MSG"));
				}
			} else if ("ACTION_CONNECT_STATE".equals(action)) {
				if (listener != null) {
					Parcelable parcelableExtra = intent.getParcelableExtra("EXTRA_CONNECT_DEVICE");
					BluetoothDevice device = parcelableExtra instanceof BluetoothDevice ?
							(BluetoothDevice) parcelableExtra : null;
					listener.onReceiveConnectState(intent.getIntExtra("EXTRA_CONNECT_STATE", 1),
							device);
				}
			} else if ("ACTION_PRINTER_USABLE".equals(action)) {
				if (listener != null) {
					boolean isUsable = intent.getBooleanExtra("EXTRA_PRINTER_IS_USABLE", true);
					if (isUsable) {
						listener.onReceivePrinterUsable();
					} else {
						listener.onReceivePrinterDisable(intent.getStringExtra("EXTRA_PRINTER_DISABLE_REASON"));
					}
				}
			}
		}
	};

	/**
	 * Must follow register on the same context; unregistering a receiver that is not registered
	 * throws IllegalArgumentException.
	 */
	public void unregister() {
		context.unregisterReceiver(receiver);
	}

	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_PRINT_RESULT");
		filter.addAction("ACTION_CONNECT_STATE");
		filter.addAction("ACTION_PRINTER_USABLE");
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Callbacks run on the thread that delivers broadcasts to the receiver, which by default is
	 * the main thread.
	 */
	public interface PrinterListener {
		void onReceivePrintResult(int event, String errorMsg);

		void onReceivePrinterUsable();

		void onReceivePrinterDisable(String reason);

		void onReceiveConnectState(int state, BluetoothDevice device);
	}
}
