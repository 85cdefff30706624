/*
 * Sets the default alarm, notification or phone ringtone to a given URI. On Android 6.0 and later
 * it first checks the write-settings grant, and when that is missing it opens the system screen
 * for granting it and shows an explanation toast instead of changing anything.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import io.mellevex.iotool.actionprovider.device.R;
import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceSetRingtone extends ActionReceiver
{
	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{
		boolean canWrite = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (!Settings.System.canWrite(context.getApplicationContext()))
			{
				// The package: URI opens that screen at this app's own entry.
				Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				permissionIntent.setData(Uri.parse("package:" + context.getApplicationContext().getPackageName()));
				permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.getApplicationContext().startActivity(permissionIntent);
				canWrite = false;
			}
		}
		try
		{
			// Nothing retries after the user grants access, so the next action runs the check
			// again.
			if(canWrite)
			{
				int type = actionParameters.getInt("type");
				// Type 0 is alarm, 1 notification and 2 phone ringtone, and any other value
				// changes nothing.
				if(type == 0)
					RingtoneManager.setActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_ALARM,
						Uri.parse(actionParameters.getString("ringtone")));
				else if(type == 1)
					RingtoneManager.setActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION,
						Uri.parse(actionParameters.getString("ringtone")));
				else if(type == 2)
					RingtoneManager.setActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_RINGTONE,
						Uri.parse(actionParameters.getString("ringtone")));
			}
			else
			{
				Toast.makeText(context, context.getString(R.string.request_permission_explanation), Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			// Covers any failure of the change itself, including a missing ringtone key, which
			// makes Uri.parse throw.
			Toast.makeText(context, context.getString(R.string.err_ringtone_change), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "type", "ringtone" };
	}
}
