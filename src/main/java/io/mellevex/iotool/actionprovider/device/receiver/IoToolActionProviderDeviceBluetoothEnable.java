/*
 * Turns the default Bluetooth adapter on or off from a boolean parameter.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;

import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceBluetoothEnable extends ActionReceiver
{
	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is null on devices without Bluetooth, and then nothing is done.
		if (adapter == null)
			return;
		// A missing key reads false and turns Bluetooth off.
		if (actionParameters.getBoolean("enabled"))
			adapter.enable();
		else
			adapter.disable();
	}

	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "enabled" };
	}
}
