/*
 * Sends a broadcast Intent with a chosen action and up to three typed extras, each given as a
 * name, a numeric type code and a text value parsed to that type.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import io.mellevex.iotool.actionprovider.device.R;
import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceBroadcastActionIntent extends ActionReceiver
{
	@Override
	protected void onActionReceived(Context context, Bundle actionParameters, Bundle eventExtras)
	{
		Intent intent = new Intent();
		
		String action = actionParameters.getString("action");
		intent.setAction(action);
		
		// Each slot from 1 to 3 has its own try, so a failing slot is skipped while the other
		// slots and the broadcast still go ahead.
		for(int i=1 ; i<4 ; i++ )
		{
			String extrai = actionParameters.getString("extra" + i);
			int typei     = actionParameters.getInt("type" + i);
			String valuei = actionParameters.getString("value" + i);
			
			//Setting EXTRA(s) in the intent
			try
			{
				// An empty name skips the slot, while a null name throws here and reaches the
				// catch just like a parse failure.
				if(extrai.length() > 0)
				{
					// The codes are 0 boolean, 1 byte, 2 char, 3 CharSequence, 4 double, 5 float,
					// 6 int, 7 long, 8 short and 9 String, and other codes add nothing; code 6
					// with "12" adds int 12, while "abc" throws.
					if(typei == 0)
						intent.putExtra(extrai,Boolean.parseBoolean(valuei));
					else if(typei == 1)
						intent.putExtra(extrai,Byte.parseByte(valuei));
					else if(typei == 2)
					{
						// An empty value gives char 0, and longer values keep only their first
						// character.
						char c = 0;
						if(valuei.length() > 0)
							c = valuei.charAt(0);
						intent.putExtra(extrai,c);
					}
					else if(typei == 3)
						intent.putExtra(extrai,(CharSequence)valuei);
					else if(typei == 4)
						intent.putExtra(extrai,Double.parseDouble(valuei));
					else if(typei == 5)
						intent.putExtra(extrai,Float.parseFloat(valuei));
					else if(typei == 6)
						intent.putExtra(extrai,Integer.parseInt(valuei));
					else if(typei == 7)
						intent.putExtra(extrai,Long.parseLong(valuei));
					else if(typei == 8)
						intent.putExtra(extrai,Short.parseShort(valuei));
					else if(typei == 9)
						intent.putExtra(extrai,valuei);
				}
					
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(context, context.getString(R.string.err_extra_problem,i), Toast.LENGTH_SHORT).show();
			}
		
		}//next for
		
		context.sendBroadcast(intent);
	}

	@Override
	protected String[] resolveInputKeys(String... keys)
	{
		return new String[] { "action",
				"extra1", "type1", "value1",
				"extra2", "type2", "value2",
				"extra3", "type3", "value3"
				};
	}
}
