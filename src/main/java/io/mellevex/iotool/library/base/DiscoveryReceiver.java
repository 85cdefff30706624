/*
 * Handles classic Bluetooth discovery broadcasts for DeviceList. Found devices become
 * "name\naddress" rows, and the discovery-finished broadcast hides the progress indicator and sets
 * the select-device title.
 */
package io.mellevex.iotool.library.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

class DiscoveryReceiver extends BroadcastReceiver {

    /**
     * Held weakly so the registered receiver does not keep a destroyed activity alive; if the
     * reference has been cleared, the broadcast is ignored.
     */
    private WeakReference<DeviceList> listRef;

    public DiscoveryReceiver(DeviceList list) {
        listRef = new WeakReference<>(list);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DeviceList list = listRef.get();
        if (list != null) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are skipped because the paired list already holds them. Rows
                // already listed and names failing matchesPrefix, including null names, are also
                // dropped.
                if ((device.getBondState() != BluetoothDevice.BOND_BONDED) && (list.newDevicesAdapter.getPosition(device.getName() + "\n" + device.getAddress()) == -1) && (list.matchesPrefix(device.getName()))) {
                    list.newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                list.setProgressBarIndeterminateVisibility(false);
                list.setTitle(R.string.select_device);
                if (list.newDevicesAdapter.getCount() == 0) {
                }
            }
        }
    }
}
