/*
 * Activity that sits between an ActionReceiver and the permission prompt. It reads the requested
 * permissions from its intent, starts IoToolPermissionEnableActivity with the same extras under
 * request code 101, and waits for the result. On RESULT_OK it rebroadcasts its own extras to the
 * receiver class named in EXTRA_CALLING_CLASSNAME, but only if each returned permission was
 * requested and each requested one is now held. It finishes after any result.
 */
package io.mellevex.iotool.library.actions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.Arrays;

public class IoToolActionPermissionEnabler extends Activity {

    /**
     * Sorted in onCreate so onActivityResult can look names up with binarySearch.
     */
    private String[] permissions = null;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result or another request code skips the broadcast, but the activity still
        // finishes.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            String[] result = data.getStringArrayExtra(ActionReceiver.EXTRA_GRANTED_PERMISSIONS);
            // An empty granted list starts as not permitted, and nothing below can set it back to
            // true.
            boolean isPermitted = result.length > 0;
            // assure all permissions were granted
            // all must be in permissions array. If one is not contained isPermitted set to false
            for (String perm : result) {
                // This lookup only works on a sorted array, which is why onCreate sorts
                // permissions.
                if (Arrays.binarySearch(permissions, perm) < 0) {
                    isPermitted = false;
                    break;
                }
            }
            // Every requested permission must be granted by now, also those granted before.
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    isPermitted = false;
                }
            }
            String className = this.getIntent().getStringExtra(ActionReceiver.EXTRA_CALLING_CLASSNAME);
            if (isPermitted && isActionReceiver(className)) {
                // call the broadcastreceiver for this action
                Intent broadcastIntent = new Intent();
                // The broadcast is explicit, to a class in this package, so only the named
                // receiver gets it.
                broadcastIntent.setClassName(getPackageName(), className);
                // These extras still carry the calling bundle, which ActionReceiver.onReceive
                // unwraps back into the first intent's extras.
                broadcastIntent.putExtras(getIntent().getExtras());
                this.sendBroadcast(broadcastIntent);
            }
        }
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = this.getIntent();
        // If both extras are present, the single permission wins.
        if (intent.hasExtra(ActionReceiver.EXTRA_PERMISSION)) {
            String permission = intent.getStringExtra(ActionReceiver.EXTRA_PERMISSION);
            permissions = new String[1];
            permissions[0] = permission;
        } else if (intent.hasExtra(ActionReceiver.EXTRA_PERMISSION_ARRAY)) {
            permissions = intent.getStringArrayExtra(ActionReceiver.EXTRA_PERMISSION_ARRAY);
        }
        Arrays.sort(permissions);
        Intent myIntent = new Intent(this, IoToolPermissionEnableActivity.class);
        myIntent.putExtras(this.getIntent().getExtras());
        this.startActivityForResult(myIntent, 101);
    }

    /**
     * Loads the class without initializing it and checks that it extends ActionReceiver. A null,
     * unknown or unlinkable name gives false, so no broadcast is sent.
     */
    private boolean isActionReceiver(String className) {
        if (className == null) {
            return false;
        }
        try {
            Class<?> cls = Class.forName(className, false, getClassLoader());
            return ActionReceiver.class.isAssignableFrom(cls);
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

}
