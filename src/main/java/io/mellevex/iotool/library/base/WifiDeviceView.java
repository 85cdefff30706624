/*
 * Lists Wi-Fi networks from the most recent scan in a ListView. When a row is tapped, it returns
 * that row's BSSID and the owning WifiDeviceList's sensor category as the activity result, then
 * closes that activity. The rows are filled once in the constructor, so a later scan is not shown
 * until a new view is built.
 */
package io.mellevex.iotool.library.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Wi-Fi counterpart of DeviceList's list. Rows are "name\naddress" for each device in range, and
 * tapping one returns its address (the BSSID) to the caller of WifiDeviceList.
 */
class WifiDeviceView extends ListView implements AdapterView.OnItemClickListener {

    private final WifiDeviceList list;

    public WifiDeviceView(Context context, WifiDeviceList list) {
        super(context);
        this.list = list;

        // Each row is the SSID, a newline, then the BSSID, which is the layout onItemClick parses
        // back.
        ArrayAdapter<String> devicesAdapter = new ArrayAdapter<>(context, R.layout.devicename);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        for (ScanResult result : wifiManager.getScanResults()) {
            devicesAdapter.add(result.SSID + "\n" + result.BSSID);
        }
        setAdapter(devicesAdapter);
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Taking the last 17 characters works only because the BSSID is always the final part of
        // the row text built in the constructor.
        String info = (String) parent.getItemAtPosition(position);
        // Rows are "name\naddress". The last 17 characters are the colon-separated address.
        String address = info.substring(info.length() - 17);

        Intent intent = new Intent();
        intent.putExtra(WifiDeviceList.EXTRA_DEVICE_ADDRESS, address);
        intent.putExtra(Constants.EXTRA_SENSOR_CATEGORY_TYPE, list.sensorCategory);

        // The result is set before finish so that it is delivered along with the closing activity.
        list.setResult(Activity.RESULT_OK, intent);
        list.finish();
    }
}
