/*
 * Switches the ringer mode from a numeric profile.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceSetSoundProfile extends ActionReceiver
{
	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{
		int profile = actionParameters.getInt("profile");
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// 0 is normal, 1 silent and 2 vibrate; a missing key reads 0 and selects normal, and any
		// other value leaves the mode as it is.
		if (profile == 0)
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		else if (profile == 1)
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		else if (profile == 2)
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	}

	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "profile" };
	}
}
