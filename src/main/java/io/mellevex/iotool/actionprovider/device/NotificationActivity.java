/*
 * Shows a message in a modal dialog and closes itself when the dialog goes away; pressing OK and
 * any other dismissal both end in NotificationDismissListener finishing the activity.
 */
package io.mellevex.iotool.actionprovider.device;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import io.mellevex.iotool.library.base.SensorUtils;

public class NotificationActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The result stays canceled, since nothing here sets another.
		setResult(RESULT_CANCELED);
		
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
		// The text is the one IoToolActionProviderDeviceNotify puts under MESSAGE_EXTRA.
		alertBuilder.setMessage(getIntent().getStringExtra("MESSAGE_EXTRA"));
		alertBuilder.setOnDismissListener(new NotificationDismissListener(this));
		alertBuilder.setPositiveButton(R.string.ok, new NotificationOkListener(this));
		alertBuilder.show();
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		SensorUtils.setupWindow(this);
	}
}
