/*
 * Collects timestamped sensor samples and sends them two ways: batched broadcasts of value and
 * time arrays for live display, and rows in a per-sensor SQLite file. Calls must go begin, then
 * activate, then recordSample. stop flushes and closes the database and allows activate again,
 * while reset also clears initialization so begin can reconfigure. recordSample feeds bufferValue
 * and broadcastBuffer when buffering is on, and appendRecord and flushToDatabase when persistence
 * is on. Values are held as semicolon-joined text until sent or written.
 */
package io.mellevex.iotool.library.base;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class SensorDataRecorder {

    private String sensorName = "";
    private Context context = null;
    /**
     * When true, every buffered sample is broadcast at once instead of waiting
     * MILLIS_PER_UI_REFRESH.
     */
    private boolean sendImmediately = false;
    private boolean hasBufferedValues = false;
    /**
     * Semicolon-joined values awaiting broadcast; timeBuffer grows in step, so the i-th entries of
     * both form one sample.
     */
    private StringBuilder valueBuffer = new StringBuilder();
    private StringBuilder timeBuffer = new StringBuilder();

    /**
     * True once the current database batch holds a sample; batchTimestamp is that first sample's
     * time.
     */
    private boolean batchStarted = false;
    /**
     * Filled only for the T and P record types.
     */
    private StringBuilder timestampBuffer = new StringBuilder();
    private StringBuilder valueBatch = new StringBuilder();
    /**
     * Number of samples in the current batch, written to the count column.
     */
    private int sampleCount = 0;

    private SQLiteDatabase database = null;

    private File storageDir;
    private String recordType;
    private int expectedInterval;
    /**
     * Cleared when consecutive P samples are not exactly expectedInterval ms apart; it decides how
     * the batch is stored.
     */
    private boolean uniformTiming = true;
    private long lastTimestamp = 0;

    /**
     * Timestamp of the first sample in the current broadcast buffer.
     */
    private long startTime;
    private long batchTimestamp;

    /**
     * Gates the broadcast path; persistEnabled gates the database path.
     */
    private boolean bufferEnabled = false;
    private boolean persistEnabled = false;
    private boolean running = false;
    /**
     * Set by begin and cleared only by reset; begin is ignored while it is true.
     */
    private boolean initialized = false;

    /**
     * Stores the configuration and empties all buffers. The table is created here so activate can
     * open the file read-write. A second call before reset is ignored, so changing the
     * configuration requires reset first.
     */
    public void begin(String sensorName, File storageDir, boolean persistEnabled, String recordType, int expectedInterval, boolean bufferEnabled, boolean sendImmediately, Context context) {

        if (initialized) {
            return;
        }

        this.sensorName = sensorName;
        this.context = context;
        this.sendImmediately = sendImmediately;

        hasBufferedValues = false;
        valueBuffer = new StringBuilder();
        timeBuffer = new StringBuilder();

        batchStarted = false;
        timestampBuffer = new StringBuilder();
        valueBatch = new StringBuilder();
        sampleCount = 0;

        this.bufferEnabled = bufferEnabled;
        this.persistEnabled = persistEnabled;

        this.storageDir = storageDir;
        this.recordType = recordType;
        this.expectedInterval = expectedInterval;
        // Creates the file and table unless this thread already holds the lock on an open
        // database.
        if (this.persistEnabled && ((database == null) || !database.isDbLockedByCurrentThread())) {
            SensorDataRecorder.createTable(this.sensorName, storageDir.toString());
        }

        initialized = true;
    }

    /**
     * Does nothing before begin or while already running.
     */
    public void activate() {
        if (!initialized || running) {
            return;
        }
        running = true;
        if (persistEnabled) {
            // Opens storageDir/sensorName.sqlite without create, relying on the file made in
            // begin.
            database = SQLiteDatabase.openDatabase(storageDir.toString() + '/' + sensorName + ".sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    /**
     * Writes any pending batch before closing so its samples reach the file. initialized stays
     * set, so activate can resume with the same configuration.
     */
    public void stop() {
        if (!initialized) {
            return;
        }
        running = false;
        if (database != null) {
            flushPending();
            try {
                database.close();
                database = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Unlike stop, this runs even before begin and clears initialized, letting the next begin
     * apply new settings.
     */
    public void reset() {

        if (database != null) {
            flushPending();
            try {
                database.close();
                database = null;
            } catch (Exception e) {

            }
        }

        running = false;
        initialized = false;
    }

    /**
     * Turns the semicolon-joined text back into arrays, sends them in one broadcast and empties
     * the buffer.
     */
    private void broadcastBuffer() {
        if (!hasBufferedValues) {
            return;
        }

        // The two splits have equal length because bufferValue always appends a value and a
        // timestamp together.
        String[] valueStringList = valueBuffer.toString().split(";");
        String[] timeStringList = timeBuffer.toString().split(";");
        int length = valueStringList.length;
        double[] valueList = new double[length];
        long[] timeList = new long[length];

        for (int i = 0; i < length; i++) {
            valueList[i] = Double.parseDouble(valueStringList[i]);
            timeList[i] = Long.parseLong(timeStringList[i]);
        }

        // The action is the base name with the sensor name appended, e.g. ACTION_SENSOR_VALUE +
        // "Temp", so receivers can listen per sensor.
        Intent intent = new Intent(Constants.ACTION_SENSOR_VALUE + sensorName);
        intent.putExtra(Constants.EXTRA_SENSOR_VALUE, valueList);
        intent.putExtra(Constants.EXTRA_SENSOR_TIMESTAMP, timeList);
        context.sendBroadcast(intent);

        valueBuffer.setLength(0);
        timeBuffer.setLength(0);
        hasBufferedValues = false;
    }

    /**
     * The first sample of a buffer fixes startTime. With startTime 1000, samples at 1000 and 1100
     * are held, and the one at 1200 meets 1000 + 200, so all three go out in one broadcast.
     */
    protected void bufferValue(long timeStamp, double value) {
        if (!hasBufferedValues) {
            startTime = timeStamp;
            valueBuffer.append(value);
            timeBuffer.append(timeStamp);
            hasBufferedValues = true;
        } else {
            valueBuffer.append(";" + value);
            timeBuffer.append(";" + timeStamp);
        }
        if (sendImmediately || (timeStamp >= startTime + Constants.MILLIS_PER_UI_REFRESH)) {
            broadcastBuffer();
        }
    }

    /**
     * Ignored unless begin and activate have run and stop has not. Buffering and persistence are
     * independent, so either, both or neither may apply.
     */
    public void recordSample(long eventTimestamp, double value) {

        if ((!running) || (!initialized)) {
            return;
        }

        if (bufferEnabled) {
            bufferValue(eventTimestamp, value);
        }

        if (persistEnabled) {
            // S batches hold one sample each because they are flushed at once, so only T and P
            // ever reach the else branch.
            if (!batchStarted) {
                appendRecord(eventTimestamp, value);
                // Single sample type is flushed to db immediately
                if (recordType.compareTo(Constants.SQL_TYPE_SIMPLE) == 0) {
                    flushToDatabase();
                }
            } else {
                // With batchTimestamp 5000 and the 1000 ms default, a sample at 6000 first flushes
                // the old batch and then starts a new one at 6000, so each row spans under one
                // second.
                if (eventTimestamp >= batchTimestamp + Constants.DEFAULT_BATCH_TIME) {
                    flushToDatabase();
                }
                appendRecord(eventTimestamp, value);
            }
        }
    }

    /**
     * The first sample of a batch sets batchTimestamp, and later ones are prefixed with ";".
     * Timestamps are collected for T and P, and P also keeps the previous time to check spacing.
     */
    private void appendRecord(long eventTimestamp, double value) {
        if (!batchStarted) {
            batchTimestamp = eventTimestamp;
            valueBatch.append(value);
            sampleCount++;
            if (recordType.compareTo(Constants.SQL_TYPE_TIMED) == 0) {
                timestampBuffer.append(eventTimestamp);
            }
            if (recordType.compareTo(Constants.SQL_TYPE_PERIODIC) == 0) {
                timestampBuffer.append(eventTimestamp);
                lastTimestamp= eventTimestamp;
            }
            batchStarted = true;
        } else {
            valueBatch.append(";" + value);
            sampleCount++;
            if (recordType.compareTo(Constants.SQL_TYPE_TIMED) == 0) {
                timestampBuffer.append(";" + eventTimestamp);
            }
            if (recordType.compareTo(Constants.SQL_TYPE_PERIODIC) == 0) {
                timestampBuffer.append(";" + eventTimestamp);
                // With expectedInterval 10, times 1000, 1010 and 1025 give a gap of 15 at the
                // third sample, so the batch is later stored as T with explicit times.
                if (eventTimestamp - lastTimestamp != expectedInterval) {
                    uniformTiming = false;
                }
                lastTimestamp= eventTimestamp;
            }
        }
    }

    /**
     * Writes the current batch as one data row (id, type, first timestamp, count, values, times)
     * and resets all batch state. It needs the database opened by activate.
     */
    private void flushToDatabase() {

        // S rows store NULL times. P rows store the interval when spacing stayed uniform and are
        // otherwise written as T rows with the timestamp list.
        if (recordType.compareTo(Constants.SQL_TYPE_SIMPLE) == 0) {
            database.execSQL("INSERT INTO data VALUES (NULL, '" + recordType + "', " + batchTimestamp + ", " + sampleCount + ", '" + valueBatch.toString() + "', NULL);");
        } else if (recordType.compareTo(Constants.SQL_TYPE_PERIODIC) == 0) {
            if (uniformTiming) {
                database.execSQL("INSERT INTO data VALUES (NULL, '" + recordType + "', " + batchTimestamp + ", " + sampleCount + ", '" + valueBatch.toString() + "', '" + expectedInterval + "');");
            } else {
                database.execSQL("INSERT INTO data VALUES (NULL, '" + Constants.SQL_TYPE_TIMED + "', " + batchTimestamp + ", " + sampleCount + ", '" + valueBatch.toString() + "', '" + timestampBuffer.toString() + "');");
            }
        } else if (recordType.compareTo(Constants.SQL_TYPE_TIMED) == 0) {
            database.execSQL("INSERT INTO data VALUES (NULL, '" + recordType + "', " + batchTimestamp + ", " + sampleCount + ", '" + valueBatch.toString() + "', '" + timestampBuffer.toString() + "');");
        }

        valueBatch.setLength(0);
        sampleCount = 0;
        timestampBuffer.setLength(0);
        batchStarted = false;
        // uniformTiming and lastTimestamp are reset so the next P batch is judged only on its own
        // samples.
        uniformTiming = true;
        lastTimestamp = 0;
    }

    // Flush pending recordSample data
    private void flushPending() {
        if (batchStarted) {
            flushToDatabase();
        }
    }

    /**
     * Can be called repeatedly because of IF NOT EXISTS; it also ensures an ascending index on
     * timestamp.
     */
    protected static void createTable(String dbName, String dbPath) {

        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(dbPath + '/' + dbName + ".sqlite"), null);
        database.execSQL("CREATE TABLE IF NOT EXISTS data (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, timestamp INTEGER, count INTEGER, vals TEXT, times TEXT);");
        database.execSQL("CREATE INDEX IF NOT EXISTS idxtime ON data(timestamp ASC);");
        database.close();
    }
}
