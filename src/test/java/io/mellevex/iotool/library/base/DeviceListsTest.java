/*
 * Drives the DeviceList and WifiDeviceList activities under Robolectric. Each test starts with two
 * bonded Bluetooth devices, and a sensor service of category Heart is installed whose provider
 * supplies the Bluetooth mode and the name prefix. The tests check which devices are listed (only
 * HR-named devices match the prefix "HR"), classic discovery fed by broadcasts, and BLE scanning
 * that is blocked while location is off. A tap must finish the activity with RESULT_OK and return
 * the address and category, and backing out must give RESULT_CANCELED.
 */
package io.mellevex.iotool.library.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** DeviceList and WifiDeviceList as another app opens them for a result. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Runs before every test, so each one sees HR-1, which matches the prefix, and Scale, which
     * does not.
     */
    @Before
    public void pairTwoDevices() {
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device("HR-1", "00:11:22:33:44:55"), device("Scale", "66:77:88:99:AA:BB"))));
    }

    private static BluetoothDevice device(String name, String address) {
        // The name is set on the shadow because the lists are expected to keep or drop devices by
        // name, while the address is what a pick returns.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Installs the sensor service of category Heart, whose properties give the mode and prefix. */
    private void installSensorService(String mode, String prefix) {
        // The provider authority below is the service's full name, package plus service class,
        // followed by "Provider"; the category Heart is the part after IoToolSensorService.
        SensorDataTest.installService(app, "com.example.heart", "IoToolSensorServiceHeart");
        // A one-row cursor; mode may be null, as in the test that picks the only match straight
        // away.
        MatrixCursor properties = new MatrixCursor(new String[]{"bluetoothmode", "prefix"});
        properties.addRow(new Object[]{mode, prefix});
        ShadowContentResolver.registerProviderInternal("com.example.heart.IoToolSensorServiceHeartProvider", new FixedProvider(null, properties));
    }

    /**
     * setup runs create, start and resume, so the lists are already filled when the activity is
     * returned.
     */
    private DeviceList open(int profile) {
        Intent intent = new Intent(app, DeviceList.class);
        intent.putExtra(Constants.EXTRA_SENSOR_CATEGORY_TYPE, "Heart");
        intent.putExtra(Constants.EXTRA_SENSOR_PROFILE_TYPE, profile);
        return Robolectric.buildActivity(DeviceList.class, intent).setup().get();
    }

    private static void assertPicked(Activity list, String address) {
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The result carries the chosen address under "device_address" and echoes the category
        // back to the caller.
        assertEquals(address, shadowOf(list).getResultIntent().getStringExtra("device_address"));
        assertEquals("Heart", shadowOf(list).getResultIntent().getStringExtra(Constants.EXTRA_SENSOR_CATEGORY_TYPE));
    }

    private static void tap(ListView view, int position) {
        // performItemClick needs a row view, so one is built from the list's own adapter; position
        // and id are both the index.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    @Test
    public void deviceListShowsMatchingPairedDevicesAndReturnsTheTappedOne() {
        installSensorService("CLASSIC", "HR");
        DeviceList list = open(Constants.CLASSIC_SENSOR);
        assertEquals("Choose a device from the list", list.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, list.findViewById(R.id.title_paired_devices).getVisibility());
        ListView paired = list.findViewById(R.id.paired_devices);
        // Only HR-1 is listed out of the two bonded devices, and no choice is made before the tap.
        assertEquals(1, paired.getAdapter().getCount());
        assertFalse(list.isFinishing());
        tap(paired, 0);
        assertPicked(list, "00:11:22:33:44:55");
    }

    @Test
    public void deviceListPicksTheOnlyMatchAtOnceAboveTheClassicProfile() {
        // With mode null and a profile one above CLASSIC_SENSOR, the single match HR-1 is expected
        // to be returned at once, with no tap.
        installSensorService(null, "HR");
        assertPicked(open(Constants.CLASSIC_SENSOR + 1), "00:11:22:33:44:55");
    }

    @Test
    public void classicScanAddsDiscoveredMatchingDevices() {
        installSensorService("CLASSIC", "HR");
        DeviceList list = open(Constants.CLASSIC_SENSOR);
        list.findViewById(R.id.button_scan).performClick();
        // The scan button is expected to start classic discovery and switch the title to the
        // scanning text.
        assertTrue(adapter.isDiscovering());
        assertEquals(app.getString(R.string.scanning), list.getTitle());
        // Of the two found devices, only HR-2 matches the prefix, so only it may be added.
        for (BluetoothDevice found : Arrays.asList(device("HR-2", "00:00:00:00:00:02"), device("Scale-2", "00:00:00:00:00:03"))) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Broadcasts are delivered on the main looper, so it is idled before the list and the
        // title are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.select_device), list.getTitle());
        ListView found = list.findViewById(R.id.new_devices);
        assertEquals(1, found.getAdapter().getCount());
        tap(found, 0);
        assertPicked(list, "00:00:00:00:00:02");
    }

    @Test
    public void bleScanNeedsLocationThenListsMatchingScanHits() {
        installSensorService("BLE", "HR");
        // BLE is declared available but location is switched off, to check the gate on scanning.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        DeviceList list = open(Constants.CLASSIC_SENSOR);
        ListView paired = list.findViewById(R.id.paired_devices);
        // In BLE mode the paired list is given no adapter at all, rather than an empty one.
        assertEquals(null, paired.getAdapter());
        View scan = list.findViewById(R.id.button_scan);
        scan.performClick();
        assertEquals(app.getString(R.string.location_enabled_explanation), ShadowToast.getTextOfLatestToast());
        // With location off, the scan only shows the explanation toast and registers no LE
        // callback.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        scan.performClick();
        // getSingleLeScanCallback expects exactly one registered callback after the second click.
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
        // The RSSI of -50 and the empty scan record are filler; only the device name and address
        // matter.
        callback.onLeScan(device("HR-3", "00:00:00:00:00:04"), -50, new byte[0]);
        callback.onLeScan(device("Scale-3", "00:00:00:00:00:05"), -50, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = list.findViewById(R.id.new_devices);
        assertEquals(1, found.getAdapter().getCount());
        tap(found, 0);
        assertPicked(list, "00:00:00:00:00:04");
        // After the pick, no LE callback is left, so the scan was stopped.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void backingOutOfEitherListReturnsCanceled() {
        installSensorService("CLASSIC", "HR");
        DeviceList list = open(Constants.CLASSIC_SENSOR);
        // The home item in the action bar is expected to cancel in the same way as back.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());

        // Empty scan results are set before the Wi-Fi list is built, so it opens with nothing to
        // show.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        WifiDeviceList wifiList = Robolectric.buildActivity(WifiDeviceList.class).setup().get();
        wifiList.onBackPressed();
        assertTrue(wifiList.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wifiList).getResultCode());
    }

    @Test
    public void wifiDeviceListShowsDevicesInRangeAndReturnsTheTappedOne() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Two networks, only one of them with the SSID Heart; both use 2412 MHz.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Bike", "aa:bb:cc:dd:ee:01", "", 0, 2412),
                ShadowScanResult.newInstance("Heart", "aa:bb:cc:dd:ee:02", "", 0, 2412)));
        Intent intent = new Intent(app, WifiDeviceList.class).putExtra(Constants.EXTRA_SENSOR_CATEGORY_TYPE, "Heart");
        WifiDeviceList list = Robolectric.buildActivity(WifiDeviceList.class, intent).setup().get();
        assertEquals("Choose a device from the list", list.getSupportActionBar().getTitle());
        // The device list is the second child of the root view.
        ListView devices = (ListView) ((android.view.ViewGroup) list.findViewById(R.id.root)).getChildAt(1);
        // Rows read "SSID newline BSSID", and the Heart network sits at index 1.
        assertEquals("Heart\naa:bb:cc:dd:ee:02", devices.getAdapter().getItem(1));
        tap(devices, 1);
        assertPicked(list, "aa:bb:cc:dd:ee:02");
    }
}
