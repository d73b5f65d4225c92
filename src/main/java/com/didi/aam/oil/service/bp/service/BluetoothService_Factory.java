/*
 * Enum-singleton Dagger factory whose get and newInstance each return a new BluetoothController.
 */
package com.didi.aam.oil.service.bp.service;

import dagger.internal.Factory;

public enum BluetoothService_Factory implements Factory {
	INSTANCE;

	@Override
	public Object get() {
		return newInstance();
	}

	public static Factory<BluetoothController> create() {
		return INSTANCE;
	}

	public BluetoothController newInstance() {
		return new BluetoothController();
	}
}
