/*
 * Receives BLE scan results and hands each device to DeviceFoundRunnable on the activity's UI
 * thread, where the list adapter is updated.
 */
package io.mellevex.iotool.library.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {
    final DeviceList activity;

    DeviceScanCallback(DeviceList activity) {
        this.activity = activity;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        activity.runOnUiThread(new DeviceFoundRunnable(this, device));
    }

}
