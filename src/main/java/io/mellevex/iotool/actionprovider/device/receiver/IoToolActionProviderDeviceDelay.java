/*
 * Reports a delay value from its parameters as a short toast.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceDelay extends ActionReceiver
{
	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{
		// Only shows the delay; no waiting is done here
		int delay = actionParameters.getInt("delay");
		
		// Uses the application context, and a missing delay key shows 0.
		Toast.makeText(context.getApplicationContext(), "Delay for " + delay + "s", Toast.LENGTH_SHORT).show();
		
		
	}

	/**
	 * Ignores its argument and always names the one key read above.
	 */
	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "delay" };
	}
}
