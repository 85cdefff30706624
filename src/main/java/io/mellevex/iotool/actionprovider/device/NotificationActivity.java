package io.mellevex.iotool.actionprovider.device;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.a.t;

import io.mellevex.iotool.library.base.SensorUtils;

public class NotificationActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		
		t alertBuilder = new t(this, R.style.AlertDialogStyle);
		alertBuilder.b(getIntent().getStringExtra("MESSAGE_EXTRA"));
		alertBuilder.a(new NotificationDismissListener(this));
		alertBuilder.a(R.string.ok, new NotificationOkListener(this));
		alertBuilder.c();
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		SensorUtils.setupWindow(this);
	}
}
