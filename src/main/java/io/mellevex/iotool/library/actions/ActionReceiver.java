/*
 * Base broadcast receiver that turns an incoming intent into two bundles, parameters and user
 * extras, and passes both to the subclass's onActionReceived. Parameter names arrive as a
 * parcelable list of Parameter objects. The subclass maps them to its own keys with
 * resolveInputKeys, and values are read by position from a data bundle. A subclass that needs
 * runtime permissions calls startPermissionRequest. That hands the received extras to
 * IoToolActionPermissionEnabler, which later rebroadcasts them nested under the calling-bundle
 * key, and onReceive unwraps them before parsing.
 */
package io.mellevex.iotool.library.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.mellevex.iotool.library.actions.model.Parameter;

import java.util.List;

public abstract class ActionReceiver extends BroadcastReceiver {

    public static final String EXTRA_RECEIVER_EXTRAS = "io.mellevex.iotool.extras.IoToolActionReceiverExtras";
    public static final String EXTRA_RECEIVER_PARAMS = "io.mellevex.iotool.extras.IoToolActionReceiverDataParams";
    public static final String EXTRA_RECEIVER_DATA = "io.mellevex.iotool.extras.IoToolActionReceiverData";
    public static final String EXTRA_PERMISSION = "io.mellevex.iotool.extras.EXTRA_PERMISSION";
    public static final String EXTRA_PERMISSION_ARRAY = "io.mellevex.iotool.extras.EXTRA_PERMISSION_ARRAY";
    public static final String EXTRA_GRANTED_PERMISSIONS = "io.mellevex.iotool.extras.EXTRA_GRANTED_PERMISSIONS";
    private static final String EXTRA_CALLING_BUNDLE = "iotool:calling_bundle";
    public static final String EXTRA_CALLING_CLASSNAME = "iotool:calling_classname";
    /**
     * Holds the intent from the latest onReceive. startPermissionRequest reads its extras, so it
     * only works after onReceive has run on this instance.
     */
    private Intent receivedIntent = null;

    protected abstract void onActionReceived(Context context, Bundle parameters, Bundle extras);

    protected abstract String[] resolveInputKeys(String... orderedKeys);

    public final void onReceive(Context context, Intent intent) {
        Log.d("IoTool", "onReceive!");
        receivedIntent = intent;
        // A rebroadcast from the permission flow nests the first intent's extras under this key.
        // Restoring them lets the parsing below see the same layout as the first delivery.
        if (intent.hasExtra(EXTRA_CALLING_BUNDLE)) {
            Bundle origExtras = intent.getBundleExtra(EXTRA_CALLING_BUNDLE);
            // Clearing first drops the permission and class-name extras that rode along with the
            // rebroadcast.
            intent.replaceExtras((Bundle) null);
            intent.putExtras(origExtras);
        }
        Bundle userExtras = intent.getBundleExtra(EXTRA_RECEIVER_EXTRAS);
        Bundle params = null;
        if (intent.hasExtra(EXTRA_RECEIVER_PARAMS)) {
            List<Parameter> paramList = intent.getParcelableArrayListExtra(EXTRA_RECEIVER_PARAMS);
            // orderedKeys keeps the list order, so position i holds the name of the i-th
            // parameter.
            String[] orderedKeys = new String[paramList.size()];
            int i = 0;
            for (Parameter param : paramList) {
                orderedKeys[i] = param.getName();
                i++;
            }
            // Values are paired with the subclass's keys by index. For example, with returned keys
            // {"a","b"}, the value under "iotool:valuekey0" is stored as "a" and
            // "iotool:valuekey1" as "b".
            String[] expectedKeys = this.resolveInputKeys(orderedKeys);
            Bundle extraData = intent.getBundleExtra(EXTRA_RECEIVER_DATA);
            // Parameters without a data bundle are treated as a malformed intent and thrown out of
            // onReceive.
            if (extraData == null) {
                throw new IllegalStateException("IoToolActionReceiver received params but no data in intent!");
            }
            params = new Bundle(expectedKeys.length);

            for (int index = 0; index < expectedKeys.length; index++) {
                Log.e("IoTool", "input: " + expectedKeys[index]);
                Object data = extraData.get("iotool:valuekey" + index);
                // Only Boolean, Integer, String and char[] values are copied. A missing value
                // (null) or any other type leaves that key out of params.
                if (data instanceof Boolean) {
                    params.putBoolean(expectedKeys[index], (Boolean) data);
                } else if (data instanceof Integer) {
                    params.putInt(expectedKeys[index], (Integer) data);
                } else if (data instanceof String) {
                    params.putString(expectedKeys[index], (String) data);
                } else if (data instanceof char[]) {
                    params.putCharArray(expectedKeys[index], (char[]) data);
                }
            }
        } else {
            // Without parameters the subclass gets an empty bundle, never null.
            params = new Bundle(0);
        }

        this.onActionReceived(context, params, userExtras);

    }

    /**
     * Passes the concrete subclass name and the received extras on, so the enabler can later
     * rebroadcast the same data to this receiver class. One permission goes under EXTRA_PERMISSION
     * and several under EXTRA_PERMISSION_ARRAY; an empty array adds neither.
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
     * Activity, such as a receiver's.
     */
    protected final void startPermissionRequest(Context context, String[] permissions) {
        final Intent permissionIntent = new Intent(context, IoToolActionPermissionEnabler.class);
        permissionIntent.putExtra(ActionReceiver.EXTRA_CALLING_CLASSNAME, this.getClass().getCanonicalName());
        permissionIntent.putExtra(EXTRA_CALLING_BUNDLE, this.getReceivedIntent().getExtras());
        if (permissions.length == 1) {
            permissionIntent.putExtra(EXTRA_PERMISSION, permissions[0]);
        } else if (permissions.length > 1) {
            permissionIntent.putExtra(EXTRA_PERMISSION_ARRAY, permissions);
        }
        permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(permissionIntent);
    }

    private Intent getReceivedIntent() {
        return receivedIntent;
    }
}
