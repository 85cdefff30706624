/*
 * Switches Wi-Fi on or off to match inputData key enabled when CHANGE_WIFI_STATE is granted.
 * Otherwise it requests that permission and changes nothing.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceWifiEnable extends ActionReceiver {

	@Override
	protected void onActionReceived(Context context, Bundle inputData, Bundle outputData) {
		if (ContextCompat.checkSelfPermission(context, "android.permission.CHANGE_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// getBoolean yields false for a missing key, so an absent value turns Wi-Fi off.
			wifiManager.setWifiEnabled(inputData.getBoolean("enabled"));
		} else {
			startPermissionRequest(context, new String[]{"android.permission.CHANGE_WIFI_STATE"});
		}

	}

	@Override
	protected String[] resolveInputKeys(String... inputKeys) {
		return new String[] {"enabled"};
	}

}
