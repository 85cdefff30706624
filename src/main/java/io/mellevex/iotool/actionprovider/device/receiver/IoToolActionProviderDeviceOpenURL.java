/*
 * Opens a web address in whatever app handles ACTION_VIEW, adding an http scheme when none is
 * given.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import io.mellevex.iotool.actionprovider.device.R;
import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceOpenURL extends ActionReceiver
{
	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{
		try
		{
			// Trimming first lets the scheme check ignore leading spaces.
			String url = actionParameters.getString("url").trim();
			if (url.toLowerCase().startsWith("http://") == false && url.toLowerCase().startsWith("https://") == false)
			{
				url = "http://" + url;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			// Reached when the url is missing, which fails at trim, or when no app can open the
			// address.
			Toast.makeText(context, context.getString(R.string.err_url_problem), Toast.LENGTH_SHORT).show();
			Log.e("Actions", "Failed to open url");
			e.printStackTrace();
		}
	}

	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "url" };
	}
}
