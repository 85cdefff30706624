/*
 * Exercises SensorDataRecorder for category Heart, which writes Heart.sqlite in the cache dir, by
 * feeding samples whose value is the timestamp divided by 100. The stored rows are then read back
 * as strings, and the broadcasts are filtered by action. The tests cover the simple, timed and
 * periodic row types, broadcasts buffered per refresh window, and how begin, activate, reset and
 * stop gate recording. It also tests how SensorUtils finds and sorts services and queries a
 * category's properties; installService is shared with DeviceListsTest.
 */
package io.mellevex.iotool.library.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SensorDataRecorder's stored batches and broadcasts, and SensorUtils' service lookup. */
@RunWith(RobolectricTestRunner.class)
public class SensorDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorDataRecorder recorder = new SensorDataRecorder();

    private void begin(String type, int interval, boolean sendImmediately) {
        recorder.begin("Heart", app.getCacheDir(), true, type, interval, true, sendImmediately, app);
        // Samples only count after activate; the lifecycle test shows that a sample recorded
        // between begin and activate is dropped.
        recorder.activate();
    }

    private void record(long... timestamps) {
        for (long timestamp : timestamps) {
            // A value of timestamp/100 lets each stored value be traced to its time: 1100 gives
            // 11.0 and 250 gives 2.5.
            recorder.recordSample(timestamp, timestamp / 100.0);
        }
    }

    /** Stored rows as "type timestamp count vals times". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(new File(app.getCacheDir(), "Heart.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by id returns rows in insertion order, which the list comparisons rely on.
        try (Cursor cursor = database.rawQuery("SELECT type, timestamp, count, vals, times FROM data ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                // getString on a NULL column returns null, and concatenation prints it as "null",
                // as in the simple rows.
                rows.add(cursor.getString(0) + " " + cursor.getLong(1) + " " + cursor.getInt(2) + " " + cursor.getString(3) + " " + cursor.getString(4));
            }
        }
        database.close();
        return rows;
    }

    private List<Intent> broadcasts() {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only this category's value broadcasts count; any other intents sent are ignored.
            if ((Constants.ACTION_SENSOR_VALUE + "Heart").equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    @Test
    public void simpleSamplesAreStoredOneARowAndBroadcastAtOnce() {
        begin(Constants.SQL_TYPE_SIMPLE, 0, true);
        record(1000, 1100);
        recorder.stop();
        // Simple type gives one row per sample, with count 1 and no times.
        assertEquals(Arrays.asList("S 1000 1 10.0 null", "S 1100 1 11.0 null"), rows());
        assertEquals(2, broadcasts().size());
        // With sendImmediately true, each broadcast carries just one sample, here 1100 with value
        // 11.0.
        assertArrayEquals(new double[]{11.0}, broadcasts().get(1).getDoubleArrayExtra(Constants.EXTRA_SENSOR_VALUE), 0);
        assertArrayEquals(new long[]{1100}, broadcasts().get(1).getLongArrayExtra(Constants.EXTRA_SENSOR_TIMESTAMP));
    }

    @Test
    public void timedBatchesKeepTheTimestampsAndCloseAfterTheBatchTime() {
        begin(Constants.SQL_TYPE_TIMED, 0, true);
        // Samples 0, 100 and 250 form one timed batch that is written when the fourth sample
        // arrives. The row expected after stop has timestamp 1000, so this test relies on
        // DEFAULT_BATCH_TIME being 1000.
        record(0, 100, 250, Constants.DEFAULT_BATCH_TIME);
        assertEquals(Arrays.asList("T 0 3 0.0;1.0;2.5 0;100;250"), rows());
        recorder.stop();
        assertEquals("T 1000 1 10.0 1000", rows().get(1));
    }

    @Test
    public void periodicBatchesStoreTheIntervalOnlyWhenTheGapsAreEven() {
        begin(Constants.SQL_TYPE_PERIODIC, 100, true);
        // 0, 100 and 200 are all 100 apart, so they are stored as P with only the interval. The
        // gaps in 1000, 1100 and 1250 are 100 and 150, so that batch falls back to T with every
        // timestamp.
        record(0, 100, 200, 1000, 1100, 1250);
        recorder.stop();
        assertEquals(Arrays.asList("P 0 3 0.0;1.0;2.0 100", "T 1000 3 10.0;11.0;12.5 1000;1100;1250"), rows());
    }

    @Test
    public void bufferedSamplesAreBroadcastOncePerRefreshWindow() {
        begin(Constants.SQL_TYPE_SIMPLE, 0, false);
        record(1000, 1100);
        assertEquals(0, broadcasts().size());
        // Nothing is sent until a sample lands a refresh window after the first one; the expected
        // {1000, 1100, 1200} means the test relies on MILLIS_PER_UI_REFRESH being 200.
        record(1000 + Constants.MILLIS_PER_UI_REFRESH);
        assertEquals(1, broadcasts().size());
        assertArrayEquals(new long[]{1000, 1100, 1200}, broadcasts().get(0).getLongArrayExtra(Constants.EXTRA_SENSOR_TIMESTAMP));
        recorder.stop();
    }

    @Test
    public void beginIsIgnoredUntilResetAndSamplesOnlyCountWhileRunning() {
        recorder.begin("Heart", app.getCacheDir(), true, Constants.SQL_TYPE_SIMPLE, 0, false, true, app);
        // Dropped: begin has run but activate has not.
        record(1);
        recorder.activate();
        record(2);
        // Ignored because the recorder is still running, so sample 3 is stored as simple and not
        // timed.
        begin(Constants.SQL_TYPE_TIMED, 0, true);
        record(3);
        recorder.reset();
        // Dropped after reset, until the next begin and activate.
        record(4);
        begin(Constants.SQL_TYPE_TIMED, 0, true);
        record(5, 6);
        recorder.stop();
        // Dropped after stop; 5 and 6 form a single timed row that is written by stop.
        record(7);
        assertEquals(Arrays.asList("S 2 1 0.02 null", "S 3 1 0.03 null", "T 5 2 0.05;0.06 5;6"), rows());
        // Only two matching broadcasts are expected in total over this whole sequence.
        assertEquals(2, broadcasts().size());
    }

    /** Installs a package that holds one service, named packageName.serviceName. */
    static void installService(Context context, String packageName, String serviceName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.services = new ServiceInfo[]{new ServiceInfo()};
        info.services[0].packageName = packageName;
        // The service name is fully qualified, package plus class, which is the form the authority
        // lookup builds on.
        info.services[0].name = packageName + "." + serviceName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void sensorUtilsFindsServicesSortedAndQueriesACategorysProperties() {
        // Two services carry the IoToolSensorService prefix; OtherService does not and must be
        // skipped.
        String[][] installed = {{"com.example.b", "IoToolSensorServiceZeta"}, {"com.example.a", "IoToolSensorServicealpha"}, {"com.example.c", "OtherService"}};
        for (String[] service : installed) {
            installService(app, service[0], service[1]);
        }
        String[][] found = SensorUtils.scanSensorServices(app);
        // Each result pairs a category with its package. "alpha" sorts before "Zeta" even though
        // 'Z' comes before 'a' in plain char order, so the sort ignores case.
        assertArrayEquals(new String[][]{{"alpha", "com.example.a"}, {"Zeta", "com.example.b"}}, found);
        // An unknown category resolves to an empty string rather than null.
        assertEquals("", SensorUtils.resolvePackage(app, "None", found));

        MatrixCursor properties = new MatrixCursor(new String[]{"prefix"});
        ShadowContentResolver.registerProviderInternal("com.example.b.IoToolSensorServiceZetaProvider", new FixedProvider(null, properties));
        // The cursor is found through the authority built from Zeta's service name plus
        // "Provider", and the very same object comes back.
        assertEquals(properties, SensorUtils.queryProperties(app, "Zeta", found));
    }
}
