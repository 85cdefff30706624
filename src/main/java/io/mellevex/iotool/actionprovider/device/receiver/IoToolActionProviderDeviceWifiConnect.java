/*
 * Connects to an already saved Wi-Fi network named by inputData key ssid by enabling each saved
 * entry with that SSID, which disables the others. If Wi-Fi is off, it only shows a toast.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Toast;

import io.mellevex.iotool.actionprovider.device.R;
import io.mellevex.iotool.library.actions.ActionReceiver;

import java.util.List;

public class IoToolActionProviderDeviceWifiConnect extends ActionReceiver {

	@Override
	protected void onActionReceived(Context context, Bundle inputData,
			Bundle outputData) {

		String networkSSID = inputData.getString("ssid");

		WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

		// Connect to specified Access Point:
		if(wifiMgr.isWifiEnabled()){
			List<WifiConfiguration> list = wifiMgr.getConfiguredNetworks();
			for( WifiConfiguration config : list ) {
				// Saved SSIDs carry surrounding quotes, so ssid MyNet is compared as "MyNet"; an
				// SSID with no saved entry leaves everything unchanged.
				if(config.SSID.equals("\"" + networkSSID + "\"")) {
					wifiMgr.enableNetwork(config.networkId, true);		
				}
			}
		}else{
			Toast.makeText(context, context.getString(R.string.err_enable_wifi), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected String[] resolveInputKeys(String... inputKeys) {
		return new String[] {"ssid"};
	}

}
