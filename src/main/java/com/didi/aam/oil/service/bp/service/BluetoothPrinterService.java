/*
 * Keeps one Bluetooth printer link alive, takes commands as intents sent with startService, and
 * reports back through broadcasts. handleIntent maps each action to the inner PrinterConnection,
 * which owns the device, the RFCOMM socket, its streams and a state value. connect either pairs
 * the device first or opens the socket on the background executor. A registered receiver watches
 * adapter, bond and link events for the current device and drops the state to none, and
 * setState(STATE_NONE) posts a reconnect through the main-thread handler. While connected, a
 * StatusReader writes a periodic heartbeat and reads status bytes, which flip the usable flag that
 * print checks.
 */
package com.didi.aam.oil.service.bp.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.didi.aam.app.di.AppComponent;
import com.didi.aam.app.di.AppComponentProvider;
import com.didi.aam.app.di.DaggerServiceComponent;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.common.log.Logger;
import com.didi.aam.core.executor.BackgroundExecutor;
import com.didi.aam.core.model.net.ApiServiceFactory;
import com.didi.aam.oil.model.net.OilApiService;
import com.didi.aam.oil.service.bp.HistoryBluetoothPrinter;
import com.didi.aam.oil.service.bp.HistoryBluetoothPrinters;
import com.didi.aam.oil.service.bp.PrintData;
import com.didi.aam.oil.service.bp.PrintDatas;
import com.didi.aam.oil.service.bp.PrinterCommands;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.UUID;

public class BluetoothPrinterService extends Service {
    /**
     * Filled by injectDependencies in onCreate and read by the connection code. They stay null if
     * the application does not provide an AppComponent.
     */
    HistoryBluetoothPrinters historyPrinters;
    BackgroundExecutor executor;
    ApiServiceFactory apiServiceFactory;
    DeviceInfo deviceInfo;
    private PrinterConnection connection = new PrinterConnection();
    /**
     * Created on the thread that constructs the service, which is its main thread, so posted
     * reconnects run there and not on the executor.
     */
    private Handler handler = new Handler();
    /**
     * Null on hardware without Bluetooth; autoConnect and canConnect check for that.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Turns system Bluetooth events into state changes for the one device held by connection.
     * Adapter events are handled first; bond and link events are then handled only for that
     * device.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra is treated as off.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                // When the adapter comes back on and no device is held, the saved history is used.
                // Otherwise a retry is asked for right away, but scheduleAutoConnect posts it only
                // while the state is none and the device is bonded.
                if (state == BluetoothAdapter.STATE_ON) {
                    // 重新打开蓝牙，自动启动重连
                    if (connection.device == null) {
                        autoConnect();
                    } else {
                        connection.scheduleAutoConnect(0);
                    }
                    return;
                } else if (connection.device == null) {
                    return;
                }
                // setState(STATE_NONE) also posts a retry 10 s later. While the adapter is still
                // off, that retry fails canConnect and only rebroadcasts the state.
                connection.setState(PrinterConnection.STATE_NONE);
                sendConnectState();
            }
            // Adapter-state intents carry no device extra, so they stop here. The null check has
            // to come first because isPrinterDevice reads connection.device.
            if (connection.device == null || !isPrinterDevice(intent)) {
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                    case BluetoothDevice.BOND_BONDING:
                        Logger.log("test", "  BOND_BONDING");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Logger.log("test", "  BOND_BONDED");
                        // Pairing started by connect has finished, so the socket can now be
                        // opened.
                        connection.connectInBackground();
                        break;
                    case BluetoothDevice.BOND_NONE:
                        if (connection != null) {
                            connection.setState(PrinterConnection.STATE_NONE);
                        }
                        sendConnectState();
                        break;
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                // 设备连接成功
                Logger.log("test", "blueprintservice   连接成功  设备信息=" + device.getAddress()
                        + ": name=" + device.getName() + "  bound=" + (device.getBondState() == BluetoothDevice.BOND_BONDED));
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // 设备断开连接
                if (connection != null) {
                    // A dropped link goes to state none, which also posts a reconnect 10 s later
                    // while the device is still bonded.
                    connection.setState(PrinterConnection.STATE_NONE);
                }
                sendConnectState();
                Logger.log("test", "blueprintservice   断开连接   设备信息=" + device.getAddress() + ": name=" + device.getName());
            }

        }
    };

    /**
     * Builds a service component from the application's AppComponent and fills the injected
     * fields. If the application is not an AppComponentProvider, nothing is injected.
     */
    private void injectDependencies() {
        if (getApplication() instanceof AppComponentProvider) {
            AppComponent appComponent = ((AppComponentProvider) getApplication()).getAppComponent();
            DaggerServiceComponent.builder()
                    .setAppComponent(appComponent)
                    .build()
                    .injectBluetoothPrinterService(this);
        }
    }

    /**
     * Returns true when the intent's device extra has the same address as the held device, and
     * false when the intent or the extra is null. The caller must make sure connection.device is
     * non-null.
     */
    private boolean isPrinterDevice(Intent intent) {
        if (intent != null) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                return device.getAddress().equals(connection.device.getAddress());
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stateReceiver);
        // The connection ends with the service: no retry stays posted, and the socket, its
        // streams and the heartbeat are closed.
        handler.removeCallbacks(connection.autoConnectTask);
        connection.disconnect();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        injectDependencies();
        // Injection runs before the receiver is registered, because an adapter-on event can reach
        // autoConnect, which reads historyPrinters.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.setPriority(1000);
        registerReceiver(stateReceiver, filter);
    }

    /**
     * Holds the single printer link; connect closes the old link through disconnect before it
     * takes a new device. The state ints go out unchanged in the connect-state broadcast, so
     * clients read 0 as connecting, 1 as none, 2 as connected and 3 as disconnected.
     */
    private class PrinterConnection {
        private static final int STATE_NONE = 1;
        private static final int STATE_CONNECTING = 0;
        private static final int STATE_CONNECTED = 2;
        private static final int STATE_DISCONNECTED = 3;
        private BluetoothDevice device = null;
        private BluetoothSocket socket = null;
        private OutputStream outputStream = null;
        private InputStream inputStream = null;
        private StatusReader statusReader;
        /**
         * Cleared by StatusReader when the printer reports its paper bits, set again otherwise and
         * after each successful connect. print refuses to send while it is false. isUsable and
         * handleStatus lock on the outer service instance to access it.
         */
        private boolean usable = true;
        /**
         * Reason sent with the usable broadcast and with print result 2; it is null while the
         * printer is usable.
         */
        private String disableReason;
        private final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        private int state = STATE_NONE;
        /**
         * Maps a command item's text to the raw bytes that print writes for it.
         */
        private Map<String, byte[]> codeTable = PrinterCommands.commandMap;

        /**
         * 设置当前蓝牙连接状态
         */
        public void setState(int state) {
            // Connected cancels any pending reconnect. None stops the heartbeat and posts a
            // reconnect. Connecting and disconnected have no side effect, so a requested
            // disconnect leaves no retry posted.
            this.state = state;
            if (this.state == STATE_CONNECTED) {
                handler.removeCallbacks(autoConnectTask);
            } else if (this.state == STATE_NONE) {
                if (statusReader != null) {
                    statusReader.stopHeartbeat();
                }
                // 蓝牙连接断开后10s再次尝试重连
                scheduleAutoConnect(10000);
            }
        }

        public int getState() {
            return state;
        }

        /**
         * Posts autoConnectTask after delay ms, but only when the state is none and the held
         * device is bonded. For example, a failed socket connect to a bonded printer sets the
         * state to none and posts a retry for 10000 ms later.
         */
        void scheduleAutoConnect(long delay) {
            if (state == STATE_NONE && device != null
                    && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                handler.postDelayed(autoConnectTask, delay);
            }
        }

        /**
         * Same device: allowed only when neither connected nor connecting. Different device:
         * allowed unless an attempt is in progress. No current device: always allowed once the
         * adapter is on.
         */
        private boolean canConnect(BluetoothDevice device) {
            if (device == null || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                return false;
            }
            if (this.device != null) {
                if (device.getAddress().equals(this.device.getAddress())) {
                    return state != STATE_CONNECTING && !isConnected();
                } else {
                    return state != STATE_CONNECTING;
                }
            } else {
                return true;
            }
        }

        /**
         * 连接设备
         */
        public void connect(BluetoothDevice device) {
            // The pending reconnect is removed and the old link closed before the new device is
            // stored, so the old socket and streams are replaced.
            if (canConnect(device)) {
                handler.removeCallbacks(autoConnectTask);
                this.disconnect();
                this.device = device;
                // The state is set straight to connecting, so canConnect rejects further attempts
                // until this one succeeds or fails.
                this.state = STATE_CONNECTING;
                sendConnectState();
                // 如果可以，就连接设备
                if (this.device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    this.device.createBond();
                } else {
                    connectInBackground();
                }
            } else {
                // A rejected attempt still broadcasts the current state, so the caller gets an
                // answer.
                sendConnectState();
            }
        }

        /**
         * 查询是否建立连接
         */
        public boolean isConnected() {
            return state == STATE_CONNECTED;
        }

        /**
         * Opens the socket on the executor because BluetoothSocket.connect blocks. The input
         * stream, reader and output stream are set up before the state becomes connected, so they
         * exist by the time print sees a connected state.
         */
        private void connectInBackground() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        socket = device
                                .createRfcommSocketToServiceRecord(sppUuid);
                        socket.connect();
                        inputStream = socket.getInputStream();
                        // Each connection gets a new reader, because its Timer cannot be scheduled
                        // again once stopHeartbeat has cancelled it.
                        statusReader = new StatusReader();
                        statusReader.startHeartbeat();
                        outputStream = socket.getOutputStream();
                        setState(STATE_CONNECTED);
                        sendConnectState();
                        usable = true;
                        // 保存到历史设备
                        saveConnectedPrinter();
                        Logger.log("test", "bluetoothprinterservice 链接成功");
                        // 测试当前蓝牙设备是否正在搜索，如果正在搜索，则关闭适配器搜索
                        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                            System.out.println("关闭适配器！");
                            // 调用适配器方法，关闭适配器
                            bluetoothAdapter.cancelDiscovery();
                        }
                    } catch (IOException e) {
                        // Any failure in the connect or stream setup sets the state to none, so a
                        // bonded printer is tried again 10 s later.
                        Logger.log("test", " bluetoothprinterservice   连接异常 e=" + e.getMessage());
                        setState(STATE_NONE);
                        sendConnectState();
                        e.printStackTrace();
                    }
                }
            });
        }

        // 保存连接成功的打印机
        private void saveConnectedPrinter() {
            // A known printer is removed, given the current time and added back rather than
            // changed in place, so any ordering based on that time is recomputed. A new address is
            // added with the current time and false.
            HistoryBluetoothPrinter printer = historyPrinters.findPrinter(device.getAddress());
            if (printer == null) {
                historyPrinters.addPrinter(new HistoryBluetoothPrinter(device.getAddress(), false, System.currentTimeMillis()));
            } else {
                historyPrinters.removePrinter(printer);
                printer.mLastConnectedTime = System.currentTimeMillis();
                historyPrinters.addPrinter(printer);
            }
            apiServiceFactory.getApiService(OilApiService.class);
        }

        /**
         * 断开连接
         */
        public void disconnect() {
            Logger.log("test", "bluetoothprinterservice   断开蓝牙设备连接");
            // Closes in this order: heartbeat, output stream, input stream, socket. The first
            // IOException skips the remaining closes and the broadcast. Closing the input stream
            // makes a blocked status read fail, which ends the reader loop.
            state = STATE_DISCONNECTED;
            try {
                if (statusReader != null) {
                    statusReader.stopHeartbeat();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (socket != null) {
                    socket.close();
                }
                sendConnectState();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * 打印
         *
         * @param device    需要连接的设备
         */
        public boolean printWithConnect(PrintDatas printData, BluetoothDevice device) {
            // connect finishes asynchronously, so this prints only if that device was already
            // connected. For the same connected device canConnect refuses and the state stays
            // connected. For any other device the state has just become connecting, so false is
            // returned.
            this.connect(device);
            if (this.isConnected()) {
                return print(printData);
            }
            return false;
        }

        private boolean isUsable() {
            synchronized (BluetoothPrinterService.this) {
                return usable;
            }
        }

        /**
         * 打印
         */
        public boolean print(PrintDatas printData) {
            // Results go out as broadcast codes: 0 for success, 1 for not connected, 2 for not
            // usable (with disableReason), 3 for null data.
            if (printData != null && isConnected() && isUsable()) {
                Logger.log("test", "开始打印,打印内容=" + printData.toString());
                try {
                    // Items are written in order. A command item becomes its bytes from codeTable,
                    // text is encoded as GBK, and null items or items with null text are skipped.
                    // The stream is flushed once at the end.
                    for (int i = 0; i < printData.getItemCount(); i++) {
                        PrintData item = printData.getItem(i);
                        if (item != null) {
                            if (item.isCommand()) {
                                //发送打印命令
                                outputStream.write(codeTable.get(item.getText()));
                            } else if (item.getText() != null) {
                                //发送要打印的内容，注意：encode
                                if (Logger.enabled) {
                                    Logger.log("test", "打印成功,内容=" + item.getText());
                                }
                                byte[] data = item.getText().getBytes("gbk");
                                outputStream.write(data, 0, data.length);
                            }
                        }
                    }
                    outputStream.flush();
                    sendPrintResult(0, "");
                    Logger.log("test", "打印成功,内容=" + printData.toString());
                    return true;
                } catch (IOException e) {
                    Logger.log("test", "打印失败,内容=" + printData.toString()
                            + " 失败=" + e.getMessage());
                    // A write failure counts as a lost link: the state goes to none, which also
                    // posts a reconnect, and result code 1 is sent.
                    setState(STATE_NONE);
                    sendConnectState();
                    sendPrintResult(1, "打印机没连接");
                    e.printStackTrace();
                }
            } else {
                if (printData == null) {
                    sendPrintResult(3, "打印数据为空");
                    Logger.log("test", "打印失败,打印的数据不能为空");
                } else if (!isConnected()) {
                    sendPrintResult(1, "打印机没连接");
                    Logger.log("test", "打印失败,没有链接到任何打印设备");
                } else if (!usable) {
                    sendPrintResult(2, disableReason);
                    Logger.log("test", "打印失败,打印机不可用");
                }
            }
            return false;
        }

        private class StatusReader implements Runnable {
            /**
             * Written every 4000 ms by heartbeatTask; the bytes read back by run go to
             * handleStatus.
             */
            private final byte[] heartbeatBytes = {16, 4, 4};
            /**
             * Set by stopHeartbeat or by a read error. run checks it only between reads.
             */
            private boolean stopped;
            Timer timer = new Timer();

            private void startHeartbeat() {
                executor.execute(this);
                scheduleHeartbeat();
            }

            private void stopHeartbeat() {
                timer.cancel();
                Thread.interrupted();
                stopped = true;
            }

            private void scheduleHeartbeat() {
                timer.schedule(heartbeatTask, 0L, 4000L);
            }

            /**
             * -1 means end of stream and is ignored. For example, 0x72 & 0x60 = 0x60 disables
             * printing, while 0x12 & 0x60 = 0x00 enables it again. A broadcast is sent only when
             * the flag actually changes.
             */
            private void handleStatus(int status) {
                Logger.log("test", "------state=" + status);
                if (status == -1) {
                    return;
                }
                // bits 5 and 6 both set: out of paper
                if ((status & 0x60) == 0x60) {
                    if (usable) {
                        synchronized (BluetoothPrinterService.this) {
                            usable = false;
                        }
                        disableReason = "缺纸";
                        sendPrinterUsable();
                    }
                } else {
                    if (!usable) {
                        synchronized (BluetoothPrinterService.this) {
                            usable = true;
                        }
                        disableReason = null;
                        sendPrinterUsable();
                    }
                }
            }

            @Override
            public void run() {
                // Runs on an executor thread and hands each byte read to handleStatus. A read
                // IOException, such as the one disconnect causes by closing the stream, ends the
                // loop.
                while (!stopped) {
                    if (inputStream != null) {
                        try {
                            handleStatus(inputStream.read());
                        } catch (IOException e) {
                            stopped = true;
                            e.printStackTrace();
                        }
                    }
                }
            }

            /**
             * Runs on the Timer's own thread, first at once and then every 4000 ms. It writes
             * nothing while outputStream is null, and a failed write is only logged.
             */
            TimerTask heartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    if (outputStream != null) {
                        try {
                            outputStream.write(heartbeatBytes);
                            outputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }

        /**
         * Reconnects whatever device is held when it runs, on the handler's thread.
         */
        private Runnable autoConnectTask = new Runnable() {
            @Override
            public void run() {
                connect(device);
            }
        };
    }

    /**
     * Used when no device is held. It takes the first entry of the history set, resolves its
     * stored MAC through the adapter and connects. It does nothing when there is no adapter, no
     * printer set or no MAC.
     */
    private void autoConnect() {
        if (bluetoothAdapter == null) {
            return;
        }
        TreeSet<HistoryBluetoothPrinter> printers = historyPrinters.getPrinters();
        if (printers != null) {
            HistoryBluetoothPrinter printer = printers.first();
            if (printer != null && printer.mPrinterMac != null) {
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(printer.mPrinterMac);
                connection.connect(device);
            }
        }
    }


    /**
     * Read by PrinterServiceClient's receiver; event is one of the codes sent by print.
     */
    private void sendPrintResult(int event, String errorMsg) {
        Intent intent = new Intent("ACTION_PRINT_RESULT");
        intent.putExtra("EXTRA_PRINT_RESULT", event);
        intent.putExtra("EXTRA_PRINT_RESULT_MSG", errorMsg);
        sendBroadcast(intent);
    }

    /**
     * Sends the current usable flag and reason, both after a change and as the answer to an
     * ACTION_PRINTER_USABLE query.
     */
    private void sendPrinterUsable() {
        Intent intent = new Intent("ACTION_PRINTER_USABLE");
        intent.putExtra("EXTRA_PRINTER_IS_USABLE", connection.usable);
        intent.putExtra("EXTRA_PRINTER_DISABLE_REASON", connection.disableReason);
        sendBroadcast(intent);
    }

    /**
     * The device extra is left out when no device is held, and the client then reports a null
     * device.
     */
    private void sendConnectState() {
        Intent intent = new Intent("ACTION_CONNECT_STATE");
        int state = connection.getState();
        intent.putExtra("EXTRA_CONNECT_STATE", state);
        if (connection != null && connection.device != null) {
            intent.putExtra("EXTRA_CONNECT_DEVICE", connection.device);
        }
        sendBroadcast(intent);
    }

    /**
     * Dispatches a start intent by its action string; a null intent and unknown actions are
     * ignored. ACTION_PRINTER_USABLE arrives here as a query and goes back out as a broadcast with
     * the same action, which stateReceiver does not listen for.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if ("ACTION_CONNECT_BLUETOOTH".equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra("EXTRA_BLUETOOTH_DEVICE");
            connection.connect(device);
        } else if ("ACTION_DISCONNECT_BLUETOOTH".equals(action)) {
            // 断开连接
            connection.disconnect();
        } else if ("ACTION_PRINT".equals(action)) {
            PrintDatas printData = intent.getParcelableExtra("EXTRA_PRINT_DATA");
            connection.print(printData);
        } else if ("ACTION_PRINT_CONNECT".equals(action)) {
            PrintDatas printData = intent.getParcelableExtra("EXTRA_PRINT_DATA");
            BluetoothDevice device = intent.getParcelableExtra("EXTRA_BLUETOOTH_DEVICE");
            connection.printWithConnect(printData, device);
        } else if ("ACTION_GET_CONNECT_STATE".equals(action)) {
            sendConnectState();
        } else if ("ACTION_START_AUTO_CONNECT".equals(action)) {
            autoConnect();
        } else if ("ACTION_PRINTER_USABLE".equals(action)) {
            sendPrinterUsable();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Binding is not offered; callers work only through start intents and broadcasts.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
