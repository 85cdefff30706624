/*
 * Collects mail fields from the action parameters and hands them as seven strings to SendMailTask
 * through execute.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.os.Bundle;

import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceSendEmail extends ActionReceiver
{
	
	/**
	 * Being static, it holds the context of the most recent action for every instance.
	 */
	static Context appContext;

	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{
		appContext = context;
		char[] pass = actionParameters.getCharArray("password");
		String pwd = "";
			
		// A null password array gives an empty string.
		for(int i=0 ; pass != null && i<pass.length ; i++)
		{
			pwd += pass[i];
		}
		
		// The order follows resolveInputKeys (email, subject, text, server, port, username,
		// password), and a missing port becomes "0".
		new SendMailTask(this).execute(
				actionParameters.getString("email"),
				actionParameters.getString("subject"),
				actionParameters.getString("text"),
				actionParameters.getString("server"),
				"" + actionParameters.getInt("port"),
						actionParameters.getString("username"),
							pwd
					);
	}

	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "email",
				"subject",
				"text",
				"server",
				"port",
				"username",
				"password" };
	}
}
