package io.mellevex.iotool.library.base;

/**
 * Shared intent keys, timing limits and record types. Receivers and stored rows depend on these
 * exact values.
 */
public final class Constants {

    // Interval between broadcasts of buffered values (in ms)
    public static final long MILLIS_PER_UI_REFRESH = 200L;

    // Base action name for recordSample events
    public final static String ACTION_SENSOR_VALUE = "io.mellevex.iotool.Data";

    // Extra/intent name for a whole buffer
    public final static String EXTRA_SENSOR_VALUE = "io.mellevex.iotool.ValueExtra";

    // Extra/intent name for the timestamps
    public final static String EXTRA_SENSOR_TIMESTAMP = "io.mellevex.iotool.TimeStampExtra";

    // Sensor Category Extra (for intents)
    public static final String EXTRA_SENSOR_CATEGORY_TYPE = "SENSOR_CATEGORY_TYPE";

    // Sensor Profile Extra (for intents)
    public static final String EXTRA_SENSOR_PROFILE_TYPE = "SENSOR_PROFILE";

    // Separator for service/package parsing
    public static final String SEPARATOR = " ##### ";

    // Prefix of Sensor Service names
    public static final String SENSOR_SERVICE_PREFIX = "IoToolSensorService";

    // Default sensor profile
    public final static int CLASSIC_SENSOR = 0;

    /*** DATABASE PROPERTIES ***/

    public static final String SQL_TABLE_NAME_PROPERTIES = "properties";

    /*** DATABASE RECORDS ***/

    public static final String SQL_TYPE_SIMPLE = "S";
    /**
     * Type column codes. S stores one sample per row, T a timestamp list, and P a fixed interval.
     * P batches with uneven gaps are written as T.
     */
    public static final String SQL_TYPE_TIMED = "T";
    public static final String SQL_TYPE_PERIODIC = "P";

    // Length of a batch of stored values (in ms)
    public static final long DEFAULT_BATCH_TIME = 1000L;

}
