/*
 * Starts VideoPlayActivity in a new task to show the file given by file_path.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.mellevex.iotool.actionprovider.device.VideoPlayActivity;
import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDevicePlayVideo extends ActionReceiver
{
	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{
		Intent intent = new Intent(context, VideoPlayActivity.class);
		// Needed to start an activity from a context that may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// VideoPlayActivity reads this key to set its VideoView path.
		intent.putExtra("FILENAME_EXTRA", actionParameters.getString("file_path"));
		context.startActivity(intent);
	}

	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "file_path" };
	}
}
