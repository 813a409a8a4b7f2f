/*
 * Device picker that lists bonded devices first and then those found by discovery, in one list. A
 * receiver registered in onCreate and unregistered in onDestroy feeds ACTION_FOUND broadcasts into
 * deviceList and rssiValues, and ACTION_DISCOVERY_FINISHED resets the status text. The cancel
 * button switches between stopping and restarting discovery. Tapping a row stops discovery and
 * returns RESULT_OK with the address string under the EXTRA_DEVICE key, not the device object.
 */
package com.bm.earguardian.logic.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.earguardian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙设备选择：列出已配对和搜索到的设备，选中后以BluetoothDevice.EXTRA_DEVICE返回其地址
 */
public class DeviceListActivity extends Activity {

    private BluetoothAdapter mBluetoothAdapter;
    private TextView tv_blue_statu;
    private Button btn_cancel;
    private List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
    /**
     * RSSI per address as reported by discovery; bonded devices have no entry until a scan finds
     * them.
     */
    private Map<String, Short> rssiValues = new HashMap<String, Short>();
    private DeviceAdapter deviceAdapter;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver is registered without a Handler, so onReceive runs on the main thread
            // and may change the list and the adapter directly.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    rssiValues.put(device.getAddress(),
                            intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
                    addDevice(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanFinished();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        tv_blue_statu = (TextView) findViewById(R.id.tv_blue_statu);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        deviceAdapter = new DeviceAdapter();
        newDevicesListView.setAdapter(deviceAdapter);
        newDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Discovery is stopped before leaving because an ongoing discovery slows down
                // connecting to a device.
                mBluetoothAdapter.cancelDiscovery();
                Intent result = new Intent();
                // The address string, not the BluetoothDevice, goes under EXTRA_DEVICE, so the
                // receiving side has to read it with getStringExtra.
                result.putExtra(BluetoothDevice.EXTRA_DEVICE, deviceList.get(position).getAddress());
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                    // scanFinished is called directly so the texts change at once; a later
                    // DISCOVERY_FINISHED broadcast calls it again, which only sets the same texts.
                    scanFinished();
                } else {
                    startScan();
                }
            }
        });

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered before startScan so that no ACTION_FOUND broadcast is missed.
        registerReceiver(mReceiver, filter);

        // 先列出已配对的设备，再搜索附近的设备
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
        // Bonded devices come first because they are added before discovery starts.
        startScan();
    }

    private void startScan() {
        mBluetoothAdapter.startDiscovery();
        tv_blue_statu.setText(R.string.scaning);
        btn_cancel.setText(R.string.cancel);
    }

    private void scanFinished() {
        tv_blue_statu.setText("");
        btn_cancel.setText(R.string.scan);
    }

    private void addDevice(BluetoothDevice device) {
        for (BluetoothDevice d : deviceList) {
            // Addresses are compared, so a device is never listed twice; the adapter is still
            // notified so that a newly stored RSSI shows. Example: a bonded device later found by
            // the scan keeps its one row and now shows its RSSI.
            if (d.getAddress().equals(device.getAddress())) {
                deviceAdapter.notifyDataSetChanged();
                return;
            }
        }
        deviceList.add(device);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery would otherwise go on after the Activity is gone, and the receiver from
        // onCreate has to be unregistered here.
        mBluetoothAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }

    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, and every field including visibility is set on each call, so a
            // recycled row never keeps an earlier device's data.
            if (convertView == null) {
                convertView = LayoutInflater.from(DeviceListActivity.this)
                        .inflate(R.layout.device_element, parent, false);
            }
            BluetoothDevice device = deviceList.get(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(device.getName());
            ((TextView) convertView.findViewById(R.id.address)).setText(device.getAddress());
            TextView paired = (TextView) convertView.findViewById(R.id.paired);
            // The paired label shows only for bonded devices, whether they came from the bonded
            // list or from the scan.
            paired.setVisibility(device.getBondState() == BluetoothDevice.BOND_BONDED
                    ? View.VISIBLE : View.GONE);
            TextView rssi = (TextView) convertView.findViewById(R.id.rssi);
            Short value = rssiValues.get(device.getAddress());
            // Example: a stored -60 shows "Rssi = -60"; a missing or MIN_VALUE entry hides the
            // field.
            if (value != null && value != Short.MIN_VALUE) {
                rssi.setText("Rssi = " + value);
                rssi.setVisibility(View.VISIBLE);
            } else {
                rssi.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
