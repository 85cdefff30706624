/*
 * Saves a Wi-Fi network built from inputData and, if Wi-Fi is on, enables each saved network whose
 * SSID matches it. network_type picks security: 0 open, 1 WEP with the password as key 0, 2 WPA
 * pre-shared key; other values add the network with no key settings. The password arrives as a
 * char array and becomes an empty string when absent. With Wi-Fi off the network is still added,
 * but only a toast follows.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import io.mellevex.iotool.actionprovider.device.R;
import io.mellevex.iotool.library.actions.ActionReceiver;

import java.util.List;

public class IoToolActionProviderDeviceWifiAutoConnect extends ActionReceiver {

	@Override
	protected void onActionReceived(Context context, Bundle inputData,
			Bundle outputData) {

		// getInt gives 0 for a missing key, so an absent type means an open network.
		int networkType = inputData.getInt("network_type");
		String networkSSID = inputData.getString("ssid");
		char[] password = inputData.getCharArray("password");
		String networkPass = password == null ? "" : new String(password);

		Log.d("IoTool", "networkType: "+networkType+", ssid: "+networkSSID);

		WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration wifiConf = new WifiConfiguration();

		wifiConf.SSID = "\"" + networkSSID + "\"";   // Please note the quotes. String should contain ssid in quotes

		if(networkType == 0){
			wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}else if (networkType == 1){
			wifiConf.wepKeys[0] = networkPass;
			wifiConf.wepTxKeyIndex = 0;

			wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		}else if (networkType == 2){
			// The quotes mark the key as a text passphrase, so password abc is stored with quotes
			// around it.
			wifiConf.preSharedKey = "\""+networkPass+"\"";
		}

		// The returned network id is unused; the loop below finds the entry again by its quoted
		// SSID.
		wifiMgr.addNetwork(wifiConf);

		// And finally we can also call this to connect to specified Access Point:
		if(wifiMgr.isWifiEnabled()){
			List<WifiConfiguration> list = wifiMgr.getConfiguredNetworks();
			for( WifiConfiguration config : list ) {
				// enableNetwork with true disables every other network, so if several entries
				// share this SSID the last one enabled wins.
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
		return new String[] {"network_type", "ssid", "password"};
	}

}
