/*
 * Checks the parcel layout of Parameter, EnumeratedParameter, Action and UserDefinedAction by
 * writing each field by hand in the order the creators read them, rebuilding the objects through
 * their CREATOR, and then confirming that a write and read round trip gives identical bytes. A
 * second test calls recordExecution on an empty user-defined action and inspects the SQLite row
 * and the broadcast it leaves behind. The helpers share one rule: any parcel handed to read is
 * rewound, consumed and recycled.
 */
package io.mellevex.iotool.library.actions.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import io.mellevex.iotool.library.actions.StoragePaths;
import io.mellevex.iotool.library.base.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * Compares objects by their marshalled bytes rather than equals(), so two instances count as
     * equal only when they write exactly the same data.
     */
    private static byte[] bytes(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    private static Object read(Parcelable.Creator creator, Parcel parcel) {
        // Writing leaves the position at the end of the data, so without this rewind
        // createFromParcel would start reading past everything written.
        parcel.setDataPosition(0);
        Object read = creator.createFromParcel(parcel);
        // The parcel is recycled here, so callers must not touch it after read returns.
        parcel.recycle();
        return read;
    }

    private static Parcel parameter(String name, String value, List<String> values) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(name);
        parcel.writeString(value);
        // A null list writes only name and value, which is the plain Parameter layout; the
        // enumerated layout adds the list of choices after them.
        if (values != null) {
            parcel.writeStringList(values);
        }
        return parcel;
    }

    /**
     * Writes, in order: two ints, the name, the long 1234, the data bundles, the actions and the
     * sub-actions. The second int is 1 only when there are no sub-actions, so child gets 1 and
     * root gets 0.
     */
    private static UserDefinedAction userDefined(String name, Action[] actions, UserDefinedAction[] subActions, Bundle... data) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(1);
        parcel.writeInt(subActions.length == 0 ? 1 : 0);
        parcel.writeString(name);
        parcel.writeLong(1234L);
        // With no bundles passed, the varargs array is empty, so an empty array is still written
        // and the layout stays the same.
        parcel.writeParcelableArray(data, 0);
        parcel.writeParcelableArray(actions, 0);
        parcel.writeParcelableArray(subActions, 0);
        return (UserDefinedAction) read(UserDefinedAction.CREATOR, parcel);
    }

    @Test
    public void nestedActionsSurviveAParcelRoundTripWithTheirParameterTypes() {
        Parameter message = (Parameter) read(Parameter.CREATOR, parameter("message", "string", null));
        EnumeratedParameter type = (EnumeratedParameter) read(EnumeratedParameter.CREATOR, parameter("notification_type", "int", Arrays.asList("Dialog", "Toast")));
        Parcel parcel = Parcel.obtain();
        parcel.writeString("Notify");
        parcel.writeString("Device");
        parcel.writeString("Shows a message");
        // writeParcelableArray records each element's class, which is what lets the Parameter and
        // the EnumeratedParameter come back as their own types.
        parcel.writeParcelableArray(new Parameter[]{message, type}, 0);
        Action action = (Action) read(Action.CREATOR, parcel);

        Bundle data = new Bundle();
        data.putString("iotool:valuekey0", "Hello");
        UserDefinedAction child = userDefined("child", new Action[]{action}, new UserDefinedAction[0]);
        // Root nests the same action plus child, and carries one bundle, so the round trip below
        // covers nesting and data together.
        UserDefinedAction root = userDefined("root", new Action[]{action}, new UserDefinedAction[]{child}, data);

        Parcel written = Parcel.obtain();
        root.writeToParcel(written, 0);
        UserDefinedAction copy = (UserDefinedAction) read(UserDefinedAction.CREATOR, written);
        // Equal bytes show that nothing is lost on the way, including the nested child and the
        // bundle.
        assertArrayEquals(bytes(root), bytes(copy));

        Parcel actionParcel = Parcel.obtain();
        action.writeToParcel(actionParcel, 0);
        actionParcel.setDataPosition(0);
        assertEquals("Notify", actionParcel.readString());
        // Skips the category and description strings, "Device" and "Shows a message", to reach the
        // parameter array.
        actionParcel.readString();
        actionParcel.readString();
        Parcelable[] parameters = actionParcel.readParcelableArray(Parameter.class.getClassLoader());
        assertEquals(Parameter.class, parameters[0].getClass());
        // The second element must stay an EnumeratedParameter and not be flattened to Parameter,
        // and its bytes must still match the original.
        assertEquals(EnumeratedParameter.class, parameters[1].getClass());
        assertArrayEquals(bytes(type), bytes(parameters[1]));
    }

    @Test
    public void executingAUserDefinedActionRecordsOneSample() {
        Application app = RuntimeEnvironment.getApplication();
        UserDefinedAction action = userDefined("Lights", new Action[0], new UserDefinedAction[0]);
        File folder = new File(StoragePaths.resolveExternalPath("records"));
        // mkdirs returns false if the folder already exists, so this assert needs a fresh storage
        // area for each run.
        assertTrue(folder.mkdirs());
        // Taken before the call, so it is a lower bound for the stored timestamp.
        long before = System.currentTimeMillis();

        action.recordExecution("Lights", app, "records");

        // The database is expected under the folder, named after the first argument of
        // recordExecution.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(new File(folder, "Lights.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = database.rawQuery("SELECT type, timestamp, count, vals FROM data", null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("S", cursor.getString(0));
            assertTrue(cursor.getLong(1) >= before);
            assertEquals(1, cursor.getInt(2));
            // One simple row with count 1 and value "0.0", matching the single zero value in the
            // broadcast below.
            assertEquals("0.0", cursor.getString(3));
        }
        database.close();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(Constants.ACTION_SENSOR_VALUE + "Lights", sent.get(0).getAction());
        // A delta of 0 demands an exact match with the array {0}.
        assertArrayEquals(new double[]{0}, sent.get(0).getDoubleArrayExtra(Constants.EXTRA_SENSOR_VALUE), 0);
    }
}
