/*
 * Activity that lets the user pick a Bluetooth device for a sensor category and returns its
 * address as the result. onCreate reads the category's "bluetoothmode" and "prefix" properties
 * from the sensor service's content provider, chooses classic or BLE mode, lists paired devices in
 * classic mode, and may auto-select a lone match. The scan button calls startScan. Results arrive
 * through DiscoveryReceiver (classic) or DeviceScanCallback and DeviceFoundRunnable (BLE), and all
 * of them pass through matchesPrefix into newDevicesAdapter. DeviceClickListener ends the activity
 * with the chosen row; onDestroy stops scanning and unregisters the receiver.
 */
package io.mellevex.iotool.library.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Set;

/**
 * Targets API 18, the level that introduced BluetoothManager and BluetoothAdapter.LeScanCallback.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceList extends AppCompatActivity {

    /**
     * Assigned late in onCreate, once bleMode is known; read by the click, scan and destroy paths.
     */
    BluetoothAdapter bluetoothAdapter;

    private ArrayAdapter<String> pairedDevicesAdapter;
    /**
     * Package-private so DiscoveryReceiver and DeviceFoundRunnable can add discovered rows; each
     * row is "name\naddress".
     */
    ArrayAdapter<String> newDevicesAdapter;
    private DiscoveryReceiver discoveryReceiver;

    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Sent back unchanged in the result intent alongside the chosen address.
     */
    String sensorCategory;
    private int sensorProfile;

    /**
     * True when the service properties say "BLE". It switches between LE scanning and classic
     * discovery and leaves the paired list unset.
     */
    boolean bleMode = false;
    /**
     * An empty prefix disables name filtering in matchesPrefix.
     */
    private String namePrefix = "";
    /**
     * Stays null when the LE callback cannot be created. Every stop path then falls back to
     * cancelDiscovery, and startScan skips the LE scan.
     */
    BluetoothAdapter.LeScanCallback leScanCallback = null;

    /**
     * The {category, package} pairs from SensorUtils.scanSensorServices, used to find which
     * provider to query for properties.
     */
    private String[][] sensorServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devicelist);

        // The default result, so leaving without tapping a device reports cancellation.
        setResult(Activity.RESULT_CANCELED);

        setupToolbar();

        sensorCategory = getIntent().getStringExtra(Constants.EXTRA_SENSOR_CATEGORY_TYPE);

        sensorServices = SensorUtils.scanSensorServices(this);
        Cursor cursor = SensorUtils.queryProperties(this, sensorCategory, sensorServices);
        // Only the first row of the properties cursor is read. A missing or null column keeps the
        // defaults (classic mode, no prefix), and the comparison is case-sensitive, so "ble" stays
        // classic.
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getColumnIndex("bluetoothmode") > -1) {
                bleMode = cursor.isNull(cursor.getColumnIndex("bluetoothmode")) ? false : (cursor.getString(cursor.getColumnIndex("bluetoothmode")).compareTo("BLE") == 0);
            }
            if (cursor.getColumnIndex("prefix") > -1) {
                namePrefix = cursor.isNull(cursor.getColumnIndex("prefix")) ? "" : cursor.getString(cursor.getColumnIndex("prefix"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Creating the callback loads a class implementing an API 18 interface;
        // NoClassDefFoundError is caught so the activity can still run in classic mode.
        try {
            leScanCallback = new DeviceScanCallback(this);
        } catch (NoClassDefFoundError e) {
            Log.e(getClass().getName(), "Could not instantiate mLeScanCallback. Android version is probably <4.3");
            leScanCallback = null;
        }

        Button scanButton = findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new ScanButtonListener(this));

        // A profile above CLASSIC_SENSOR turns on the auto-select further down when exactly one
        // paired device matches.
        sensorProfile = getIntent().getIntExtra(Constants.EXTRA_SENSOR_PROFILE_TYPE, Constants.CLASSIC_SENSOR);

        pairedDevicesAdapter = new ArrayAdapter<>(this, R.layout.devicename);
        newDevicesAdapter = new ArrayAdapter<>(this, R.layout.devicename);

        DeviceClickListener deviceClickListener = new DeviceClickListener(this);
        // The paired list gets its adapter and click handler only in classic mode; the new-devices
        // list is used in both modes.
        if (!bleMode) {
            ListView pairedListView = findViewById(R.id.paired_devices);
            pairedListView.setAdapter(pairedDevicesAdapter);
            pairedListView.setOnItemClickListener(deviceClickListener);
        }
        ListView newDevicesListView = findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(newDevicesAdapter);
        newDevicesListView.setOnItemClickListener(deviceClickListener);

        // One receiver handles both the device-found and discovery-finished broadcasts; onDestroy
        // unregisters it.
        discoveryReceiver = new DiscoveryReceiver(this);
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(discoveryReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);

        // In BLE mode the adapter comes from BluetoothManager when the device reports LE support,
        // otherwise from the default adapter.
        if (bleMode) {
            PackageManager packageManager = getPackageManager();
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
            } else {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // The paired-devices title is shown as soon as any bonded device exists, even if none of
        // them passes the prefix filter.
        if (!bleMode) {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
                for (BluetoothDevice device : pairedDevices) {
                    if (matchesPrefix(device.getName())) {
                        pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
                    }
                }

                // Auto connect
                if ((pairedDevicesAdapter.getCount() == 1) && (sensorProfile > Constants.CLASSIC_SENSOR)) {
                    // With exactly one matching paired device and a profile above CLASSIC_SENSOR
                    // (e.g. 1), the result is set from that row the same way a tap would, and the
                    // activity finishes before the user acts.
                    String info = pairedDevicesAdapter.getItem(0);
                    String address = info.substring(info.length() - 17);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
                    intent.putExtra(Constants.EXTRA_SENSOR_CATEGORY_TYPE, sensorCategory);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Guards against a missing adapter, then stops whichever scan kind the mode uses.
        if (bluetoothAdapter != null) {
            if (bleMode && (leScanCallback != null)) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            } else {
                bluetoothAdapter.cancelDiscovery();
            }
        }

        // Pairs with the two registerReceiver calls in onCreate.
        this.unregisterReceiver(discoveryReceiver);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        SensorUtils.setupWindow(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void setupToolbar() {
        LinearLayout root = findViewById(R.id.root);

        Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.preferencestoolbar, root, false);
        root.addView(toolbar, 0);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getResources().getString(R.string.devicelist_choose) + " " + getResources().getString(R.string.devicelist_fromlist));

    }

    /**
     * Returns false for a null name. With an empty prefix any other name passes; otherwise the
     * match is a case-sensitive startsWith, so prefix "IoT" accepts "IoT-7" but rejects "iot-7".
     */
    boolean matchesPrefix(String name) {
        return ((name != null) && ((namePrefix.compareTo("") == 0) || name.startsWith(namePrefix)));
    }

    /**
     * Called from ScanButtonListener. A running discovery is stopped first, then either an LE scan
     * (only with LE support and a callback) or classic discovery starts. DiscoveryReceiver
     * restores the title when classic discovery finishes.
     */
    final void startScan() {
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);

        if (!bleMode) {
            findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        }
        if (bluetoothAdapter.isDiscovering()) {
            if (bleMode && (leScanCallback != null)) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            } else {
                bluetoothAdapter.cancelDiscovery();
            }
        }
        if (bleMode) {
            PackageManager packageManager = getPackageManager();
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && (leScanCallback != null)) {
                bluetoothAdapter.startLeScan(leScanCallback);
            }
        } else {
            bluetoothAdapter.startDiscovery();
        }
    }
}
