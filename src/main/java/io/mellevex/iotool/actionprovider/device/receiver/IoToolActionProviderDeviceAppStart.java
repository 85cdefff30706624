/*
 * Launches another installed app by its package name when the action fires.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceAppStart extends ActionReceiver
{
	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{
		String pkgName = actionParameters.getString("pkgname");
		
		// This is null when the package is not installed or has no launchable activity, and then
		// nothing happens.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		if (intent != null)
		{
			// Needed to start an activity from a context that may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "pkgname" };
	}
}
