/*
 * Removes the pairing with the Bluetooth device whose MAC address is in inputData key mac, by
 * calling that device's removeBond method through reflection. Exceptions, including a missing key,
 * are printed and go no further.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import io.mellevex.iotool.library.actions.ActionReceiver;

import java.lang.reflect.Method;

public class IoToolActionProviderDeviceUnpairBT extends ActionReceiver {

	@Override
	protected String[] resolveInputKeys(String... inputKeys) {
		return new String[] {"mac"};
	}

	@Override
	protected void onActionReceived(Context context, Bundle inputData, Bundle outputData) {
		try{
			// getRemoteDevice accepts only upper-case hex, so aa:bb:cc:dd:ee:ff is first turned
			// into AA:BB:CC:DD:EE:FF.
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(inputData.getString("mac").toUpperCase());

			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		}catch (Exception e) {e.printStackTrace();}
	}
}
