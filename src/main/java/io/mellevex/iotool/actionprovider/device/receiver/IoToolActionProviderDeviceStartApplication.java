/*
 * Launches an installed app through the launch intent of the package named in inputData key
 * package. If anything in the lookup or start fails, a toast shows the error text with that
 * package name in parentheses.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import io.mellevex.iotool.actionprovider.device.R;
import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceStartApplication extends ActionReceiver {

	@Override
	protected void onActionReceived(Context context, Bundle inputData,
			Bundle outputData) {
		String packageName = inputData.getString("package");
		
		try{
			// getLaunchIntentForPackage returns null for a package with no launch activity; the
			// catch covers any failure that follows.
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			context.startActivity(launchIntent);
		}catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.err_app_start)+" ("+packageName+")", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected String[] resolveInputKeys(String... inputKeys) {
		return new String[] {"package"};
	}
}
