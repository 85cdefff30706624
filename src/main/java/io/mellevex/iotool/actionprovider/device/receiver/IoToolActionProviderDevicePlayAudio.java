/*
 * Plays an audio file once with a MediaPlayer that frees itself when done.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;

import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDevicePlayAudio extends ActionReceiver
{
	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{
		MediaPlayer mp = new MediaPlayer();
		try
		{
			mp.setDataSource(actionParameters.getString("file_path"));
			// prepare is synchronous, so start runs only once the file is ready.
			mp.prepare();
			// Releases the player when playback ends, while on any earlier failure the catch
			// releases it instead.
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mp.release();
		}

	}

	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "file_path" };
	}
}
