/*
 * Activity that asks the user for the permissions named in its intent. It returns the granted ones
 * under EXTRA_GRANTED_PERMISSIONS with RESULT_OK, or RESULT_CANCELED if no answer arrives. The
 * request is made from onResume. Permissions already held are reported straight through
 * onRequestPermissionsResult without a prompt, and that method sets the result and finishes.
 */
package io.mellevex.iotool.library.actions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class IoToolPermissionEnableActivity extends Activity {

    /**
     * onResume runs again after the system permission dialog closes. This flag stops the request
     * from being made a second time.
     */
    private boolean requested = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closing without a permission answer reports a cancellation.
        this.setResult(Activity.RESULT_CANCELED);
    }

    protected void onResume() {
        super.onResume();
        if (!requested) {
            Intent intent = this.getIntent();
            if (intent.hasExtra(ActionReceiver.EXTRA_PERMISSION)) {
                String permission = intent.getStringExtra(ActionReceiver.EXTRA_PERMISSION);
                // If the single permission is already granted, nothing is requested and it is
                // returned as granted.
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    requested = true;
                    ActivityCompat.requestPermissions(this,
                            new String[]{permission},
                            254);
                } else {
                    onRequestPermissionsResult(254, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
                }
            } else if (intent.hasExtra(ActionReceiver.EXTRA_PERMISSION_ARRAY)) {
                String[] permissionArray = intent.getStringArrayExtra(ActionReceiver.EXTRA_PERMISSION_ARRAY);
                ArrayList<String> permissionList = new ArrayList<>(permissionArray.length);
                for (String permission : permissionArray) {
                    // Only missing permissions are requested, so the result lists just those. The
                    // caller separately checks that permissions granted earlier are still held.
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permission);
                    }
                }
                // When everything is already granted, nothing is requested and the whole array is
                // returned as granted (a new int array holds only PERMISSION_GRANTED, 0).
                requested = true;
                if (permissionList.isEmpty()) {
                    onRequestPermissionsResult(254, permissionArray, new int[permissionArray.length]);
                } else {
                    ActivityCompat.requestPermissions(this,
                            permissionList.toArray(new String[permissionList.size()]),
                            254);
                }

            }

        }
    }


    /**
     * Collects the names at the positions marked PERMISSION_GRANTED. For example, permissions
     * {A,B} with results {0,-1} return {A}. RESULT_OK is set even if that list ends up empty. Any
     * request code other than 254 is ignored and the activity stays open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 254: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    List<String> list = new ArrayList<>(grantResults.length);
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            list.add(permissions[i]);
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra(ActionReceiver.EXTRA_GRANTED_PERMISSIONS, list.toArray(new String[list.size()]));
                    this.setResult(Activity.RESULT_OK, intent);
                    this.finish();
                } else {
                    // Empty result arrays mean the dialog was dismissed, which is reported as a
                    // cancellation.
                    this.setResult(Activity.RESULT_CANCELED);
                    this.finish();
                }
                return;
            }
        }
    }


    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
