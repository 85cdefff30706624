/*
 * Vibrates the device for one second each time the action fires, reading no input.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceVibrate extends ActionReceiver {

    @Override
    protected void onActionReceived(Context context, Bundle inputData, Bundle outputData) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is in milliseconds, so 1000 is one second.
        vibrator.vibrate(1000);
    }

    @Override
    protected String[] resolveInputKeys(String... inputKeys) {
        return null;
    }
}
