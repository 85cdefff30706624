/*
 * Sends a colour built from clamped red, green and blue values in a broadcast aimed at one
 * reading.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceSetReadingColor extends ActionReceiver
{
	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{
		String readingId = actionParameters.getString("reading");
		
		int r = actionParameters.getInt("red",0);
		int g = actionParameters.getInt("green",0);
		int b = actionParameters.getInt("blue",0);
		
		// Each channel is kept within 0 to 255, so red 300, green -5 and blue 128 give 255, 0 and
		// 128.
		if(r<0)
			r = 0;
		if(r>255)
			r = 255;
		if(g<0)
			g = 0;
		if(g>255)
			g = 255;
		if(b<0)
			b = 0;
		if(b>255)
			b = 255;
		
		// Color.rgb sets full alpha, so that example gives 0xFFFF0080.
		int color = Color.rgb(r, g, b);
		
		// Broadcasts the color to the setup action of the given reading
		Intent intent = new Intent("io.mellevex.iotool.Setup" + readingId);
		intent.putExtra("io.mellevex.iotool.ColorExtra",color);
		context.sendBroadcast(intent);
	}
	
	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "reading", "red", "green", "blue" };
	}
}
