/*
 * Sends a broadcast with action io.mellevex.iotool.APPCOMMAND and APPCOMMAND extra START_SESSION,
 * so a receiver of that action can start a session.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import io.mellevex.iotool.library.actions.ActionReceiver;

public class IoToolActionProviderDeviceStartSession extends ActionReceiver {

    @Override
    protected void onActionReceived(Context context, Bundle inputData, Bundle outputData) {
        Intent intent = new Intent();
        intent.setAction("io.mellevex.iotool.APPCOMMAND");
        intent.putExtra("APPCOMMAND", "START_SESSION");
        context.sendBroadcast(intent);
    }

    @Override
    protected String[] resolveInputKeys(String... inputKeys) {
        // Returns null because onActionReceived reads nothing from inputData.
        return null;
    }
}
