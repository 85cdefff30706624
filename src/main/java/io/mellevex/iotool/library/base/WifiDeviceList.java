/*
 * Activity that hosts a WifiDeviceView below the same toolbar DeviceList uses, for choosing a
 * Wi-Fi device for a sensor category. It starts with a cancelled result, and the toolbar's home
 * button finishes it. sensorCategory is read from the launching intent and kept in a
 * package-private field.
 */
package io.mellevex.iotool.library.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

public class WifiDeviceList extends AppCompatActivity {

    /**
     * Same key value as DeviceList.EXTRA_DEVICE_ADDRESS, so callers can read either activity's
     * result the same way.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    String sensorCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifidevicelist);

        // Leaving without a choice therefore reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        setupToolbar();

        sensorCategory = getIntent().getStringExtra(Constants.EXTRA_SENSOR_CATEGORY_TYPE);

        // Added after setupToolbar, so it sits below the toolbar that was inserted at index 0.
        WifiDeviceView deviceView = new WifiDeviceView(this, this);

        LinearLayout rootView = findViewById(R.id.root);
        rootView.addView(deviceView);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        SensorUtils.setupWindow(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the up arrow enabled in setupToolbar, closes the activity; every item is reported
        // as handled.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void setupToolbar() {
        LinearLayout root = findViewById(R.id.root);

        // Inflated with attachToRoot false and then inserted at index 0, so the toolbar sits above
        // the layout's existing children.
        Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.preferencestoolbar, root, false);
        root.addView(toolbar, 0);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getResources().getString(R.string.devicelist_choose) + " " + getResources().getString(R.string.devicelist_fromlist));

    }

}
