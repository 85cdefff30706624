/*
 * Sends an SMS with the text in data to the number in phone_number, but only when SEND_SMS is
 * already granted. Otherwise it asks for that permission and sends nothing on this call. Sent and
 * delivered results are reported as broadcasts whose actions are this class's full name plus .SENT
 * or .DELIVERED. A failed send shows a toast, logs under the Actions tag and prints the stack
 * trace.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import io.mellevex.iotool.actionprovider.device.R;
import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceText extends ActionReceiver {

	@Override
	protected String[] resolveInputKeys(String... inputKeys) {
		return new String[] {"phone_number", "data"};
	}

	@Override
	protected void onActionReceived(Context context, Bundle inputData, Bundle outputData) {
		if (ContextCompat.checkSelfPermission(context, "android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED) {
			String num = inputData.getString("phone_number");
			String msg = inputData.getString("data");

			try{
				// Both PendingIntents use request code 0, but their actions differ, so the system
				// keeps them as two separate intents; no shown code listens for either.
				PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(IoToolActionProviderDeviceText.class.getName() + ".SENT"), 0);
				PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(IoToolActionProviderDeviceText.class.getName() + ".DELIVERED"), 0);

				SmsManager sm = SmsManager.getDefault();
				// The null second argument selects the default service centre.
				sm.sendTextMessage(num, null, msg, sentPI, deliveredPI);
			} catch (Exception e) {
				Toast.makeText(context, context.getString(R.string.err_send_msg), Toast.LENGTH_SHORT).show();
				Log.e("Actions", "Failed to send sms");
				e.printStackTrace();
			}
		} else {
			// This path sends nothing, even if the permission is granted later.
			startPermissionRequest(context, new String[]{"android.permission.SEND_SMS"});
		}

	}
}
