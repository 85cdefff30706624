/*
 * Runnable that hands a PIN to the Bluetooth device held in the device field of an
 * IoToolActionProviderDevicePairBT, by calling that device's setPin(byte[]) through reflection;
 * any exception ends the run with no effect.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import java.lang.reflect.Method;

class BtPinSetter implements Runnable{
	final IoToolActionProviderDevicePairBT pairBt;
	final byte[] pin;

	BtPinSetter(IoToolActionProviderDevicePairBT pairBt, byte[] pin) {
		this.pairBt = pairBt;
		this.pin = pin;
	}

	@Override
	public void run() {
		try{
			Method m = pairBt.device.getClass().getMethod("setPin", byte[].class);
			m.invoke(pairBt.device, new Object[] {pin});
		} catch (Exception e) {}
	}
}
