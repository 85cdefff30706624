/*
 * Handles a tap on a device row in DeviceList. It stops any running scan, takes the Bluetooth
 * address from the tapped row's text, and returns it with the sensor category as the activity's OK
 * result before finishing.
 */
package io.mellevex.iotool.library.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

class DeviceClickListener implements AdapterView.OnItemClickListener {

    /**
     * Held weakly so a listener kept by the list view does not keep the activity alive; if the
     * reference has been cleared, the tap does nothing.
     */
    private WeakReference<DeviceList> listRef;

    public DeviceClickListener(DeviceList list) {
        listRef = new WeakReference<>(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        DeviceList list = listRef.get();
        if (list != null) {

            if (list.bleMode && (list.leScanCallback != null)) {
                list.bluetoothAdapter.stopLeScan(list.leScanCallback);
            } else {
                list.bluetoothAdapter.cancelDiscovery();
            }
            String info = ((TextView) v).getText().toString();
            // Rows are "name\naddress" and a colon-separated MAC address is 17 characters, so
            // "Sensor\n00:11:22:33:44:55" yields "00:11:22:33:44:55".
            String address = info.substring(info.length() - 17);

            Intent intent = new Intent();
            intent.putExtra(DeviceList.EXTRA_DEVICE_ADDRESS, address);
            intent.putExtra(Constants.EXTRA_SENSOR_CATEGORY_TYPE, list.sensorCategory);

            list.setResult(Activity.RESULT_OK, intent);
            list.finish();
        }
    }
}
