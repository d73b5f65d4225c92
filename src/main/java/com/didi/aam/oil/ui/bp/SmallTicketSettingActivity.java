/*
 * Shows the Bluetooth printer settings screen and implements View2 for BluetoothPrintPresenter.
 * Injection happens in initViews, and the presenter is registered in initData. Once presenters are
 * ready, attachView calls back into onNoPresenters, which looks up the widgets, wires the
 * listeners, and starts a search and a connect-state query. From then on the presenter drives the
 * screen through the View2 callbacks, which toggle visibility and feed DeviceAdapter, the list of
 * found and connected printers keyed by Bluetooth address. The search button's Boolean tag, set by
 * showSearching and showSearchFinished, decides whether a click starts or stops discovery.
 */
package com.didi.aam.oil.ui.bp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.didi.aam.R;
import com.didi.aam.app.di.ActivityComponent;
import com.didi.aam.app.module.ActivityPresenterModule;
import com.didi.aam.common.ui.util.ToastHelper;
import com.didi.aam.core.base.view.BaseActivity;
import com.didi.aam.core.event.EventBus;
import com.didi.aam.common.log.Navigator;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SmallTicketSettingActivity extends BaseActivity implements PrinterContract.View2 {

    @Inject
    public ToastHelper toaster;

    @Inject
    public PrinterContract.Presenter presenter;

    @Inject
    public Navigator navigator;

    @Inject
    EventBus eventBus;

    /**
     * Launches the screen with a plain intent; this screen reads no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SmallTicketSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        // Builds the activity component with an ActivityPresenterModule for this activity and
        // calls inject(this); presenter, toaster, navigator and eventBus are null until this runs.
        ActivityComponent.builder().appComponent(getAppComponent()).activityPresenterModule(new ActivityPresenterModule(getAppComponent(), this)).activityModule(getActivityModule()).build().inject(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bluetooth discovery needs coarse location on newer Android versions; a denial ends the
        // screen in onPermissionsDenied.
        if (!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, false);
        }
    }

    @Override
    protected void initData() {
        addPresenters(presenter);
    }

    @Override
    protected void onPresentersReady() {
        presenter.attachView(this);
        // In BluetoothPrintPresenter this second call has an empty body.
        presenter.onNoPresenters();
    }

    @Override
    public void onNoPresenters() {

        // Runs from attachView, not from onCreate, so every widget field below stays null until
        // the presenter is attached.
        searchProgress = (ProgressBar) findViewById(R.id.search_bond_pro);
        deviceList = (ListView) findViewById(R.id.bondDevices);
        adapter = new DeviceAdapter();
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking a row connects to that row's device; the outcome arrives later through
                // onDeviceUpdated, onDeviceConnected or onConnectFailed.
                PrinterDevice device = (PrinterDevice) adapter.getItem(position);
                presenter.connectDevice(device.device);
            }
        });

        bluetoothSwitch = (SwitchCompat) findViewById(R.id.openBluetooth_tb);
        bluetoothSwitch.setThumbResource(R.drawable.switch_thumb);
        bluetoothSwitch.setTrackResource(R.drawable.switch_track);

        searchDevicesText = (TextView) findViewById(R.id.searchDevices);
        stopSearchText = (TextView) findViewById(R.id.stop_search);

        searchButton = findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is true after showSearchFinished and false after showSearching; before
                // either has run it is unset, and a click starts a search.
                if (v.getTag() instanceof Boolean) {
                    boolean isStart = (boolean) v.getTag();
                    if (isStart) {
                        // RESULT_FIRST_USER is the request code that onActivityResult checks, so
                        // a cancelled enable prompt can reset the switch.
                        presenter.startSearch(Activity.RESULT_FIRST_USER);
                    } else {
                        presenter.stopSearch();
                    }
                } else {
                    presenter.startSearch(Activity.RESULT_FIRST_USER);
                }
            }
        });

        bluetoothSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch and views update at once without waiting for the adapter broadcast;
                // if the enable prompt is cancelled, onActivityResult sets them back to off.
                if (presenter.isBluetoothOn()) {
                    presenter.disableBluetooth();
                    showBluetoothEnabled(false);
                } else {
                    presenter.enableBluetooth(Activity.RESULT_FIRST_USER);
                    showBluetoothEnabled(true);
                }
            }
        });

        autoPrintSwitch = (SwitchCompat) findViewById(R.id.auto_print_switch);
        // The listener is set before setChecked, so if the stored value differs from the switch's
        // current state, setChecked fires it, and the same value is written back and posted as an
        // AutoPrintEvent.
        autoPrintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.setAutoPrint(isChecked);
            }
        });
        autoPrintSwitch.setThumbResource(R.drawable.switch_thumb);
        autoPrintSwitch.setTrackResource(R.drawable.switch_track);
        autoPrintSwitch.setChecked(presenter.isAutoPrint());

        openAutoPrintView = findViewById(R.id.open_auto_print_view);
        scanDevicesView = findViewById(R.id.scan_devices_view);
        scanView = findViewById(R.id.scan);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        setTitleText("蓝牙打印设置");

        View back = toolbar.findViewById(R.id.back);
        // Back marks the title selected and finishes; clicking the title selects back and routes
        // through this same handler.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setSelected(true);
                finish();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back.setSelected(true);
                back.performClick();
            }
        });

        // If Bluetooth is off, startSearch sends an enable request instead of searching. In
        // BluetoothPrintPresenter, queryConnectState() asks the print service for the connect state,
        // and the answer arrives through onReceiveConnectState.
        presenter.startSearch(Activity.RESULT_FIRST_USER);
        presenter.queryConnectState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smallticket_setting;
    }

    @Override
    public void showBluetoothEnabled(boolean enabled) {
        // Bluetooth state also gates the auto-print row, the device area and the search button,
        // which stay hidden while it is off.
        bluetoothSwitch.setChecked(enabled);
        if (enabled) {
            openAutoPrintView.setVisibility(View.VISIBLE);
            scanDevicesView.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
        } else {
            openAutoPrintView.setVisibility(View.GONE);
            scanDevicesView.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void addDevice(PrinterDevice device) {
        // adapter is null until onNoPresenters runs, and devices reported before then are dropped.
        if (adapter != null) {
            adapter.addDevice(device);
        }
    }

    @Override
    public void showSearchFinished() {
        searchProgress.setVisibility(View.GONE);
        scanView.setVisibility(View.GONE);
        searchDevicesText.setVisibility(View.VISIBLE);
        stopSearchText.setVisibility(View.GONE);
        // The true tag makes the next search-button click start a new search.
        searchButton.setTag(true);
    }

    @Override
    public void showSearching() {
        searchProgress.setVisibility(View.VISIBLE);
        scanView.setVisibility(View.VISIBLE);
        searchDevicesText.setVisibility(View.GONE);
        stopSearchText.setVisibility(View.VISIBLE);
        // false makes the next click stop the running search.
        searchButton.setTag(false);
    }

    @Override
    public void onConnectFailed(PrinterDevice device) {
        // The toast shows even when device is null; only a known device updates its row.
        toaster.showLong("连接失败");
        if (device != null) {
            adapter.updateDevice(device);
        }
    }

    @Override
    public void onDeviceConnected(PrinterDevice device) {
        // The connected device updates its row through updateDevice, which inserts it at the top
        // when its address is new.
        adapter.updateDevice(device);
    }

    @Override
    public void onDeviceUpdated(PrinterDevice device) {
        if (device != null) {
            adapter.updateDevice(device);
        }
    }

    @Override
    public void onDeviceDisconnected(PrinterDevice device) {
        toaster.showLong("断开连接");
        if (device != null) {
            adapter.updateDevice(device);
        }
    }

    @Override
    public void onPrintFailed(String errMsg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        toaster.showLong("打印失败，请重新打印!");
    }

    @Override
    public void onPrintSuccess() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        toaster.showLong("打印成功!");
    }

    @Override
    public void onPrinterUnusable(String message) {
    }

    @Override
    public void onPrinterUsable() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stopSearch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // showBluetoothEnabled(false) also hides the auto-print row, the device area and the
        // search button that the switch handler showed at once.
        if (requestCode == Activity.RESULT_FIRST_USER && resultCode == Activity.RESULT_CANCELED) {
            showBluetoothEnabled(false);
        }
    }

    @Override
    public void onPermissionsGranted(@NonNull String[] permissions) {
        super.onPermissionsGranted(permissions);
        containsString(permissions, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public void onPermissionsDenied(@NonNull String[] permissions) {
        super.onPermissionsDenied(permissions);
        // Only a denial that includes coarse location closes the screen; other denied permissions
        // leave it open.
        if (containsString(permissions, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            finish();
        }
    }

    @Override
    public void onPermissionDeniedPermanently(@NonNull String permission) {
        super.onPermissionDeniedPermanently(permission);

        // Tells the user to turn the permission on in system settings.
        toaster.showShort("请到设置中把蓝牙的权限打开");
    }

    private class DeviceAdapter extends BaseAdapter {
        /**
         * Holds one entry per non-empty Bluetooth address, because addDevice and updateDevice both
         * look the address up before inserting.
         */
        private List<PrinterDevice> devices = new ArrayList<>(1);
        /**
         * Set once a connected device is added through addDevice and never cleared; updateDevice
         * does not change it.
         */
        private boolean hasConnected = false;

        /**
         * Only new addresses are added, and a repeat of a known address changes nothing. A
         * connected printer takes slot 0 and sets hasConnected. Saved printers go to the top, or
         * to index 1 while hasConnected keeps slot 0. Unsaved ones are appended. Example: [A] plus
         * saved S gives [S, A], and then unsaved B gives [S, A, B].
         */
        public void addDevice(PrinterDevice device) {
            if (device == null || device.device == null) {
                return;
            }

            PrinterDevice existed = findDevice(device);
            if (existed == null) {
                if (device.isConnected()) {
                    devices.add(0, device);
                    hasConnected = true;
                } else if (device.saved && hasConnected) {
                    devices.add(1, device);
                } else if (device.saved && !hasConnected) {
                    devices.add(0, device);
                } else if (!device.saved) {
                    devices.add(device);
                } else {
                    devices.add(device);
                }
            }
            // notifyDataSetChanged runs even when a duplicate address left the list unchanged.
            notifyDataSetChanged();
        }

        private PrinterDevice findDevice(PrinterDevice device) {
            if (device == null || device.device == null) {
                return null;
            }

            return findByAddress(device.device.getAddress());
        }

        private PrinterDevice findByAddress(String address) {
            // A null or empty address matches nothing, so each such device is added as a new row.
            if (TextUtils.isEmpty(address)) {
                return null;
            }

            for (PrinterDevice device : devices) {
                if (device != null && device.device != null &&
                        address.equals(device.device.getAddress())) {
                    return device;
                }
            }

            return null;
        }

        /**
         * Copies saved, state and device onto the existing row for the same address, keeping its
         * position; an unknown address goes to the top. Example: with [S, A], a connected A is
         * updated in place to state 2, giving [S, A] with A shown as connected.
         */
        public void updateDevice(PrinterDevice device) {
            if (device == null || device.device == null) {
                return;
            }
            PrinterDevice existed = findDevice(device);
            if (existed != null) {
                existed.saved = device.saved;
                existed.state = device.state;
                existed.device = device.device;
            } else {
                devices.add(0, device);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        /**
         * Returns the PrinterDevice itself; the row click listener casts it back to connect.
         */
        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids shift whenever a row is inserted above.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PrinterDevice item = devices.get(position);
            ViewHolder holder = null;
            // Rows are inflated once and reused through the ViewHolder stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.
                        adapter_bluetooth_devices, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.bluetooth_device_name);
                holder.stateText = (TextView) convertView.findViewById(R.id.connect_state);
                holder.stateTag = (ImageView) convertView.findViewById(R.id.connect_state_tag);
                holder.deviceTag = (ImageView) convertView.findViewById(R.id.device_tag);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A null entry keeps whatever the reused row last showed.
            if (item == null) {
                return convertView;
            }
            // Falls back to the address when the name is empty or the literal string "null".
            if (!TextUtils.isEmpty(item.device.getName()) && !"null".equals(item.device.getName())) {
                holder.nameText.setText(item.device.getName());
            } else {
                holder.nameText.setText(item.device.getAddress());
            }
            // Connected shows text and tag, connecting shows text and spinner, and any other
            // state, including -1 for discovered devices, hides all three.
            if (item.isConnected()) {
                holder.stateText.setText(R.string.connected_with_bluetooth);
                holder.stateText.setVisibility(View.VISIBLE);
                holder.stateTag.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            } else if (item.isConnecting()) {
                holder.stateText.setText(R.string.connecting_with_bluetooth);
                holder.stateText.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.stateTag.setVisibility(View.GONE);
            } else {
                holder.stateText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.stateTag.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView nameText;
            TextView stateText;
            ImageView stateTag;
            ImageView deviceTag;
            ProgressBar progress;
        }
    }


    /**
     * The widget fields below are assigned in onNoPresenters.
     */
    private ListView deviceList = null;
    private SwitchCompat bluetoothSwitch;
    private TextView searchDevicesText;
    private TextView stopSearchText;
    private View openAutoPrintView;
    private View scanDevicesView;
    private View searchButton;
    private View scanView;
    private DeviceAdapter adapter;
    private ProgressBar searchProgress;
    /**
     * Dismissed and cleared by either print result callback.
     */
    private ProgressDialog progressDialog;
    private SwitchCompat autoPrintSwitch;
}
