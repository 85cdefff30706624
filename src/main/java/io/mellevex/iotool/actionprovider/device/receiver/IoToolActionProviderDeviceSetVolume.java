package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceSetVolume extends ActionReceiver
{
	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{
		int type = actionParameters.getInt("stream_type");
		int volume = actionParameters.getInt("volume");
		// The switch below always replaces this value.
		int stream = AudioManager.STREAM_ALARM;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		// Codes 0 to 5 pick alarm, DTMF, music, notification, voice call and ring, while 6 and
		// anything else pick system.
		switch (type)
		{
		case 0:
			stream = AudioManager.STREAM_ALARM;
			break;
		case 1:
			stream = AudioManager.STREAM_DTMF;
			break;
		case 2:
			stream = AudioManager.STREAM_MUSIC;
			break;
		case 3:
			stream = AudioManager.STREAM_NOTIFICATION;
			break;
		case 4:
			stream = AudioManager.STREAM_VOICE_CALL;
			break;
		case 5:
			stream = AudioManager.STREAM_RING;
			break;
		case 6:
			stream = AudioManager.STREAM_SYSTEM;
			break;
		default:
			stream = AudioManager.STREAM_SYSTEM;
			break;
		}
		
		if (volume < 0)
			volume = 0;
		if (volume > 100)
			volume = 100;
		
		// The percent is multiplied by the stream maximum, divided as a float and rounded, so 50%
		// of a maximum of 15 is 750/100 = 7.5, giving 8; flags 0 shows no volume UI.
		audioManager.setStreamVolume(stream, Math.round(volume * audioManager.getStreamMaxVolume(stream) / (float) 100), 0);
	}

	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "stream_type", "volume" };
	}
}
