/*
 * Finishes the owning activity whenever its dialog is dismissed, whether by the OK button, back or
 * a touch outside.
 */
package io.mellevex.iotool.actionprovider.device;

import android.content.DialogInterface;

class NotificationDismissListener implements DialogInterface.OnDismissListener
{
	final NotificationActivity activity;

	NotificationDismissListener(NotificationActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDismiss (DialogInterface dialog)
	{
		activity.finish();
	}
}
