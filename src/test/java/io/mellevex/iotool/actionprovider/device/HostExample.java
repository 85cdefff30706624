/*
 * Plays the host side of the action provider. catalog reads the action list through the content
 * resolver, and entry picks one action from it by receiver name. broadcast turns plain string
 * values into the typed parameter list and data bundle the receiver reads, sends them, and runs
 * the main looper. run is a JUnit entry point that prints either the whole catalog or one action's
 * visible effects.
 */
package io.mellevex.iotool.actionprovider.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.service.notification.StatusBarNotification;

import io.mellevex.iotool.library.actions.ActionReceiver;
import io.mellevex.iotool.library.actions.model.EnumeratedParameter;
import io.mellevex.iotool.library.actions.model.Parameter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Example: plays the host app that loads this action provider. It reads the catalog through the
 * provider's URI and broadcasts one action to its receiver, as the host does, on Robolectric.
 * mvn test -Dtest=HostExample -Daction=Notify -Dvalues="Hello,1"
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * The catalog's authority and path; ActionCatalogTest expects other paths under the same
     * authority to return no cursor.
     */
    public static final Uri CATALOG = Uri.parse("content://io.mellevex.iotool.actionprovider.device.ActionProvider/action_types");

    public static JSONArray catalog(Context context) throws Exception {
        try (Cursor cursor = context.getContentResolver().query(CATALOG, null, null, null, null)) {
            // The cursor starts before its first row. The whole catalog is one JSON array in the
            // first row's action_raw_json column.
            cursor.moveToFirst();
            return new JSONArray(cursor.getString(cursor.getColumnIndex("action_raw_json")));
        }
    }

    /**
     * Matches on the receiver's class-name suffix, so "Notify" finds the receiver ending in
     * IoToolActionProviderDeviceNotify. The first match wins, and an unknown name throws.
     */
    public static JSONObject entry(Context context, String name) throws Exception {
        JSONArray actions = catalog(context);
        for (int i = 0; i < actions.length(); i++) {
            if (actions.getJSONObject(i).getString("receiver").endsWith(".IoToolActionProviderDevice" + name)) {
                return actions.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("No action " + name);
    }

    /** Broadcasts the action with its values in the catalog's order, typed as the catalog says; trailing ones may be left out. */
    public static void broadcast(Context context, String name, String... values) throws Exception {
        JSONObject action = entry(context, name);
        JSONArray parameters = action.getJSONArray("parameters");
        ArrayList<Parameter> params = new ArrayList<>();
        Bundle data = new Bundle();
        for (int i = 0; i < parameters.length(); i++) {
            JSONObject parameter = parameters.getJSONObject(i);
            String type = parameter.getString("value");
            // Each Parameter is built by writing its fields to a Parcel and reading them back
            // through the class's CREATOR. The order is name, type, then the choice list for an
            // enumerated one.
            Parcel parcel = Parcel.obtain();
            parcel.writeString(parameter.getString("name"));
            parcel.writeString(type);
            JSONArray choices = parameter.optJSONArray("values");
            if (choices != null) {
                ArrayList<String> list = new ArrayList<>();
                for (int c = 0; c < choices.length(); c++) {
                    list.add(choices.getString(c));
                }
                parcel.writeStringList(list);
            }
            // The parcel must be rewound before reading; otherwise createFromParcel would start
            // after the written data.
            parcel.setDataPosition(0);
            params.add((Parameter) (choices != null ? EnumeratedParameter.CREATOR : Parameter.CREATOR).createFromParcel(parcel));
            parcel.recycle();
            // The parameter stays in the list, so the receiver sees it but finds no value under
            // its key.
            if (i >= values.length) {
                continue; // a value left out is not sent
            }
            // Values are keyed by catalog index, so a value's position alone decides which
            // parameter it fills.
            String key = "iotool:valuekey" + i;
            if (type.equals("int")) {
                // Integer.parseInt throws on text that is not a whole number, which fails the
                // caller before anything is sent.
                data.putInt(key, Integer.parseInt(values[i].trim()));
            } else if (type.equals("boolean")) {
                // Anything other than "true", in any letter case, becomes false.
                data.putBoolean(key, Boolean.parseBoolean(values[i].trim()));
            } else if (type.equals("password")) {
                // Passwords travel as a char array, not as a String.
                data.putCharArray(key, values[i].toCharArray());
            } else {
                data.putString(key, values[i]);
            }
        }
        Intent intent = new Intent();
        // Naming the receiver class makes the broadcast explicit, so it reaches only that
        // receiver.
        intent.setClassName(context, action.getString("receiver"));
        // An action with no parameters gets neither the list nor the data bundle; the extras
        // bundle is always sent.
        if (!params.isEmpty()) {
            intent.putParcelableArrayListExtra(ActionReceiver.EXTRA_RECEIVER_PARAMS, params);
            intent.putExtra(ActionReceiver.EXTRA_RECEIVER_DATA, data);
        }
        intent.putExtra(ActionReceiver.EXTRA_RECEIVER_EXTRAS, new Bundle());
        context.sendBroadcast(intent);
        // Runs the receiver and anything it posted to the main looper before returning, so callers
        // can check effects at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // When no action property is given, the whole catalog is printed instead.
        String action = System.getProperty("action", "");
        if (action.isEmpty()) {
            System.out.println(catalog(app).toString(1));
            return;
        }
        String values = System.getProperty("values", "");
        System.out.println(entry(app, action).toString(1));
        // Values are split on commas, so one value cannot itself contain a comma; an empty
        // property sends no values.
        broadcast(app, action, values.isEmpty() ? new String[0] : values.split(","));

        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("started activity: " + (started == null ? null : started.toUri(0)));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // The broadcast sent to the receiver names its class. Only broadcasts without a
            // component, such as those the action sent, are printed.
            if (sent.getComponent() == null) {
                System.out.println("broadcast: " + sent.toUri(0));
            }
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            Bundle extras = notification.getNotification().extras;
            System.out.println("notification " + notification.getId() + ": " + extras.get("android.title") + ": " + extras.get("android.text"));
        }
    }
}
