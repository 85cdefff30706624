/*
 * Shows a message in one of four ways picked by notification_type: a short toast, a long toast, a
 * status bar notification, or a dialog in NotificationActivity.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import io.mellevex.iotool.actionprovider.device.NotificationActivity;
import io.mellevex.iotool.actionprovider.device.R;
import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceNotify extends ActionReceiver
{
	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{
		// A missing type reads 0 and, like any value other than 1 to 3, falls through to the
		// dialog.
		switch (actionParameters.getInt("notification_type"))
		{
		case 1:
			Toast.makeText(context, actionParameters.getString("message"), Toast.LENGTH_SHORT).show();
			break;

		case 2:
			Toast.makeText(context, actionParameters.getString("message"), Toast.LENGTH_LONG).show();
			break;

		case 3:
			NotificationManager nmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The title is fixed from resources and only the text comes from the message, while
			// DEFAULT_ALL adds the default sound, vibration and lights.
			Notification notif = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.status1).setWhen(System.currentTimeMillis()).setContentTitle(context.getString(R.string.notification_title)).setContentText(actionParameters.getString("message")).setDefaults(Notification.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_HIGH)
					.build();
			// Because the id is fixed, a later notification replaces the earlier one instead of
			// stacking.
			nmanager.notify(9901, notif);
			break;

		default:
			Intent notificationIntent = new Intent(context, NotificationActivity.class);
			// Needed to start an activity from a context that may not be an Activity.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("MESSAGE_EXTRA", actionParameters.getString("message"));
			context.startActivity(notificationIntent);
			break;
		}
	}

	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "message", "notification_type" };
	}
}
