/*
 * Starts Bluetooth bonding with a device given by address and schedules two tasks that receive the
 * PIN bytes after one and two seconds.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.lang.reflect.Method;

import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDevicePairBT extends ActionReceiver
{
	/**
	 * The device is held in a field rather than a local, and this receiver is handed to each
	 * BtPinSetter together with the pin.
	 */
	BluetoothDevice device;
	
	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{		
		// Any failure, such as no adapter, a bad address or a method not found, stops at that
		// step, so a failure before the postDelayed calls posts no PIN task.
		try
		{
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();		
			
			// Uppercased MAC addresses are expected here
			device = adapter.getRemoteDevice(actionParameters.getString("mac").toUpperCase());
			
			// Convert the PIN text, leading zeros included, to its byte representation
			Method convertToBytes = BluetoothDevice.class.getMethod("convertPinToBytes", String.class);
			// convertPinToBytes is static, so invoke ignores the target passed to it.
			byte[] pin = (byte[]) convertToBytes.invoke(BluetoothDevice.class,
					actionParameters.getString("pin"));
	
			// createBond is called through reflection
			Method m = device.getClass().getMethod("createBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
			
			// Hands the PIN bytes to two delayed tasks
			new Handler().postDelayed(new BtPinSetter(this, pin), 1000);
			new Handler().postDelayed(new BtPinSetter(this, pin), 2000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}

	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "mac", "pin" };
	}
}
