/*
 * Drops Wi-Fi use. An empty ssid disconnects from the current network, while a given ssid disables
 * each saved network with that quoted SSID. Nothing happens while Wi-Fi is off.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import io.mellevex.iotool.library.actions.ActionReceiver;

import java.util.List;

public class IoToolActionProviderDeviceWifiDisconnect extends ActionReceiver {

	@Override
	protected void onActionReceived(Context context, Bundle inputData,
			Bundle outputData) {

		String networkSSID = inputData.getString("ssid");

		WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

		// Disconnect from the current network, or disable the specified one:
		if(wifiMgr.isWifiEnabled()){
			// An empty string selects disconnect, which leaves every saved network's enabled state
			// as it was.
			if(networkSSID.length() < 1){
				wifiMgr.disconnect();
			}else{
				List<WifiConfiguration> list = wifiMgr.getConfiguredNetworks();
				for( WifiConfiguration config : list ) {
					// The comparison uses the quoted form, so ssid Home matches a saved "Home".
					if(config.SSID.equals("\"" + networkSSID + "\"")) {
						wifiMgr.disableNetwork(config.networkId);		
					}
				}
			}
		}

	}

	@Override
	protected String[] resolveInputKeys(String... inputKeys) {
		return new String[] {"ssid"};
	}

}
