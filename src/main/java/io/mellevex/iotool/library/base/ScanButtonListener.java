/*
 * Starts a device scan when the scan button is tapped and hides the button. In BLE mode on Android
 * 6.0 or later, it first requires location services to be on; otherwise it shows an explanatory
 * toast and leaves the button visible.
 */
package io.mellevex.iotool.library.base;

import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

class ScanButtonListener implements View.OnClickListener {

    private WeakReference<DeviceList> listRef;

    public ScanButtonListener(DeviceList list) {
        listRef = new WeakReference<>(list);
    }

    @Override
    public void onClick(View v) {
        DeviceList list = listRef.get();
        if (list != null) {

            boolean startScan = true;

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (list.bleMode)) {
                // If the setting cannot be read, the mode stays OFF and the scan is refused.
                int locationMode = Settings.Secure.LOCATION_MODE_OFF;
                try {
                    locationMode = Settings.Secure.getInt(list.getContentResolver(), Settings.Secure.LOCATION_MODE);
                } catch (Settings.SettingNotFoundException e) {

                }
                startScan = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
            }

            if (startScan) {
                list.startScan();
                // Hidden only after a scan starts, so a refused tap can be retried once location
                // is enabled.
                v.setVisibility(View.GONE);
            }  else {
                Toast.makeText(list, list.getString(R.string.location_enabled_explanation), Toast.LENGTH_LONG).show();
            }
        }
    }
}
