/*
 * Builds an implicit Intent from inputData, made of an action string and up to three typed extras,
 * and starts the matching activity in a new task. Extra slot i (1 to 3) is read from keys extra i,
 * type i and value i, and the type code picks how the value is parsed. A slot whose key is missing
 * or whose value fails to parse shows a toast with its number and is skipped. The other slots and
 * the start attempt still go ahead.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import io.mellevex.iotool.actionprovider.device.R;
import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceStartActivityIntent extends ActionReceiver {

	@Override
	protected void onActionReceived(Context context, Bundle inputData,
			Bundle outputData) {

		Intent myIntent = new Intent();

		//Set action
		myIntent.setAction(inputData.getString("action"));

		//Set flag to start in new task
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		//Prepare at most 3 extras for the intent
		for(int i = 1; i < 4; i++){
			//Read the details of the extra
			String key = inputData.getString("extra"+i);
			// getInt yields 0 for an absent key, so a slot with no type is treated as boolean.
			int type = inputData.getInt("type"+i);
			String val = inputData.getString("value"+i);

			try {
				//Add extra if everything is available
				if(key.length() > 0){
					// Codes 0 to 9 map to boolean, byte, char, CharSequence, double, float, int,
					// long, short and String, and any other code adds nothing. For example, type 6
					// with value "42" adds the int 42, while "4.2" throws NumberFormatException
					// and leads to the toast.
					switch (type) {
						case 0: myIntent.putExtra(key, Boolean.parseBoolean(val)); break;
						case 1: myIntent.putExtra(key, Byte.parseByte(val)); break;
						// An empty value gives char 0 instead of letting charAt throw.
						case 2: myIntent.putExtra(key, val.length() > 0 ? val.charAt(0) : (char)0); break;
						case 3: myIntent.putExtra(key, (CharSequence)val); break;
						case 4: myIntent.putExtra(key, Double.parseDouble(val)); break;
						case 5: myIntent.putExtra(key, Float.parseFloat(val)); break;
						case 6: myIntent.putExtra(key, Integer.parseInt(val)); break;
						case 7: myIntent.putExtra(key, Long.parseLong(val)); break;
						case 8: myIntent.putExtra(key, Short.parseShort(val)); break;
						case 9: myIntent.putExtra(key, val); break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, context.getString(R.string.err_extra_problem, i), Toast.LENGTH_SHORT).show();
			}
		}

		//Try to start the activity
		try {
			// startActivity from a context outside an Activity needs the NEW_TASK flag set above;
			// if no activity handles the intent, the catch shows a toast.
			context.startActivity(myIntent);
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.err_activity_start), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected String[] resolveInputKeys(String... inputKeys) {
		// The action key, then a key/type/value triple for each of slots 1 to 3, in the order read
		// above.
		return new String[] {"action", "extra1", "type1", "value1", "extra2", "type2", "value2", "extra3", "type3", "value3"};
	}
}
