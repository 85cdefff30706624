/*
 * Click handler for the dialog's OK button that does nothing itself, because the dialog still
 * dismisses and the dismiss listener finishes the activity.
 */
package io.mellevex.iotool.actionprovider.device;

import android.content.DialogInterface;

class NotificationOkListener implements DialogInterface.OnClickListener
{
	final NotificationActivity activity;

	NotificationOkListener(NotificationActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
