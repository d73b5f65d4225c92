/*
 * Injects BluetoothPrintPresenter's dependencies. The stored parent injector and four providers
 * are used on every injectFields call. create is a static factory around the constructor, and
 * injectMembers is the untyped route into injectFields. Nothing is cached, so each injection calls
 * get on every provider again.
 */
package com.didi.aam.oil.ui.bp;

import android.app.Activity;

import com.didi.aam.core.base.mvp.BasePresenter;
import com.didi.aam.oil.service.bp.HistoryBluetoothPrinters;
import com.didi.aam.oil.service.bp.service.BluetoothController;
import com.didi.aam.oil.service.bp.service.PrinterServiceClient;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets BluetoothPrintPresenter's fields, including bluetooth, from the given providers.
 * BasePresenter's fields are set first.
 */
public final class PresenterMembersInjector implements MembersInjector {
    private final MembersInjector<BasePresenter> parentInjector;
    private final Provider<Activity> activityProvider;
    private final Provider<PrinterServiceClient> printServiceProvider;
    private final Provider<BluetoothController> bluetoothProvider;
    private final Provider<HistoryBluetoothPrinters> historyPrintersProvider;

    @Override
    public void injectMembers(Object instance) {
        // Any instance that is not a BluetoothPrintPresenter fails this cast with
        // ClassCastException.
        injectFields((BluetoothPrintPresenter) instance);
    }

    public PresenterMembersInjector(
            MembersInjector<BasePresenter> parentInjector,
            Provider<Activity> activityProvider,
            Provider<PrinterServiceClient> printServiceProvider,
            Provider<BluetoothController> bluetoothProvider,
            Provider<HistoryBluetoothPrinters> historyPrintersProvider) {
        // These asserts check only when assertions are enabled; with them off, a null provider
        // fails later inside injectFields.
        assert parentInjector != null;
        this.parentInjector = parentInjector;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
        assert printServiceProvider != null;
        this.printServiceProvider = printServiceProvider;
        assert bluetoothProvider != null;
        this.bluetoothProvider = bluetoothProvider;
        assert historyPrintersProvider != null;
        this.historyPrintersProvider = historyPrintersProvider;
    }

    public void injectFields(BluetoothPrintPresenter instance) {
        // A null target fails right away with this message instead of part-way through the
        // assignments.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        parentInjector.injectMembers(instance);
        // activity must be set before registerReceivers uses it.
        instance.activity = activityProvider.get();
        instance.printService = printServiceProvider.get();
        // The presenter's bluetooth field has no @Inject, but it is still assigned here, replacing
        // its null initial value.
        instance.bluetooth = bluetoothProvider.get();
        instance.historyPrinters = historyPrintersProvider.get();
    }

    /**
     * Returns the typed view of this injector for callers that need a MembersInjector of
     * BluetoothPrintPresenter.
     */
    public static MembersInjector<BluetoothPrintPresenter> create(
            MembersInjector<BasePresenter> parentInjector,
            Provider<Activity> activityProvider,
            Provider<PrinterServiceClient> printServiceProvider,
            Provider<BluetoothController> bluetoothProvider,
            Provider<HistoryBluetoothPrinters> historyPrintersProvider) {
        return new PresenterMembersInjector(parentInjector, activityProvider, printServiceProvider, bluetoothProvider, historyPrintersProvider);
    }
}
