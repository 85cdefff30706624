/*
 * Places a phone call to a given number, or asks for the call permission first when it is not
 * granted.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceCall extends ActionReceiver
{
	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{
		// Without the grant no call is made on this run, and only startPermissionRequest from
		// ActionReceiver is invoked with this permission.
		String permission = "android.permission.CALL_PHONE";
		
		// Checks permissions
		if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
		{
			String phoneNumber = actionParameters.getString("phone_number");
			String uri = "tel:" + phoneNumber;
			
			// ACTION_CALL dials directly rather than opening the dialer, which is why the runtime
			// permission is checked first.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse(uri));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else startPermissionRequest(context, new String[]{permission});		
	}

	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "phone_number" };
	}
}
