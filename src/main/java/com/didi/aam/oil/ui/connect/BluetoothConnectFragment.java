/*
 * Keeps a status strip in step with the printer service while the fragment is started. onStart
 * makes a new PrinterServiceClient, registers this fragment as its listener and asks for the
 * connect state. onStop unregisters the client and drops it. Answers arrive through
 * onReceiveConnectState, which sets the strip's text; the other listener callbacks do nothing
 * here.
 */
package com.didi.aam.oil.ui.connect;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.aam.App;
import com.didi.aam.R;
import com.didi.aam.oil.service.bp.service.PrinterServiceClient;

/**
 * A strip on the main screen that shows whether the ticket printer is connected; tapping it opens
 * the printer settings.
 */
public class BluetoothConnectFragment extends Fragment implements PrinterServiceClient.PrinterListener {

    private PrinterServiceClient printerClient;
    private TextView stateText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bluetooth_connect, container, false);
        stateText = (TextView) view.findViewById(R.id.connect_state);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().getNavigator().openSmallTicketSetting(getActivity());
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh client on each start pairs with the unregister in onStop, so registration spans
        // exactly the started period.
        printerClient = new PrinterServiceClient(getActivity());
        printerClient.setListener(this);
        printerClient.register();
        refreshConnectState();
    }

    @Override
    public void onStop() {
        super.onStop();
        printerClient.unregister();
        // Clearing the field makes refreshConnectState do nothing between onStop and the next
        // onStart.
        printerClient = null;
    }

    /**
     * Asks the printer service for its connect state; the answer updates the strip.
     */
    public void refreshConnectState() {
        if (printerClient != null) {
            printerClient.queryConnectState();
        }
    }

    @Override
    public void onReceiveConnectState(int state, BluetoothDevice device) {
        if (stateText != null) {
            // Only state 2 counts as connected; every other value shows the not-connected text.
            stateText.setText(state == 2 ? R.string.printer_connected : R.string.printer_not_connected);
        }
    }

    @Override
    public void onReceivePrintResult(int event, String errorMsg) {
    }

    @Override
    public void onReceivePrinterUsable() {
    }

    @Override
    public void onReceivePrinterDisable(String reason) {
    }
}
