/*
 * Runs on the UI thread for each BLE scan hit and adds the device to DeviceList's new-devices list
 * as a "name\naddress" row, using "Unknown" when the device has no name.
 */
package io.mellevex.iotool.library.base;

import android.bluetooth.BluetoothDevice;

class DeviceFoundRunnable implements Runnable {
    final DeviceScanCallback callback;
    final BluetoothDevice device;

    DeviceFoundRunnable(DeviceScanCallback callback, BluetoothDevice device) {
        this.callback = callback;
        this.device = device;
    }

    @Override
    public void run() {
        String deviceName = "Unknown";
        if (device.getName() != null) {
            deviceName = device.getName();
        }
        // Skips rows already present, since the scan may report a device more than once, and names
        // that fail matchesPrefix; an "Unknown" row is filtered like any other name.
        if ((callback.activity.newDevicesAdapter.getPosition(deviceName + "\n" + device.getAddress()) == -1) && (callback.activity.matchesPrefix(deviceName))) {
            callback.activity.newDevicesAdapter.add(deviceName + "\n" + device.getAddress());
        }
    }
}
