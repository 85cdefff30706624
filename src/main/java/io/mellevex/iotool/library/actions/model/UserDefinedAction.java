/*
 * Parcelable tree of user-defined actions. Each node holds kind, level, name and timestamp, a list
 * of parameter bundles, a list of actions and nested UserDefinedAction children. All of it is
 * written and read in the same order. recordExecution logs one run by passing a single sample
 * through a SensorDataRecorder to a file under external storage.
 */
package io.mellevex.iotool.library.actions.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import io.mellevex.iotool.library.actions.StoragePaths;
import io.mellevex.iotool.library.base.SensorDataRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserDefinedAction implements Parcelable {

    private int kind = -1;
    private int level = 0;
    private String name;
    private long timestamp;
    private List<Action> actions;
    private List<UserDefinedAction> subActions;
    private List<Bundle> parameterData;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind);
        dest.writeInt(level);
        dest.writeString(name);
        dest.writeLong(timestamp);
        // All three lists must be non-null. Each array is written with its element classes, so
        // reading needs a class loader that can resolve them.
        Bundle[] parameterDataArray = new Bundle[parameterData.size()];
        Action[] actionArray = new Action[actions.size()];
        UserDefinedAction[] subActionArray = new UserDefinedAction[subActions.size()];
        dest.writeParcelableArray(parameterData.toArray(parameterDataArray), flags);
        dest.writeParcelableArray(actions.toArray(actionArray), flags);
        dest.writeParcelableArray(subActions.toArray(subActionArray), flags);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public UserDefinedAction createFromParcel(Parcel in) {
            return new UserDefinedAction(in);
        }

        public UserDefinedAction[] newArray(int size) {
            return new UserDefinedAction[size];
        }
    };


    /**
     * The order must mirror writeToParcel: four scalar fields, then bundles, actions and
     * sub-actions.
     */
    protected UserDefinedAction(Parcel in) {
        kind = in.readInt();
        level = in.readInt();
        name = in.readString();
        timestamp = in.readLong();
        Parcelable[] parcelables = in.readParcelableArray(Bundle.class.getClassLoader());
        parameterData = new ArrayList<>();
        for (Parcelable p : parcelables) {
            parameterData.add((Bundle) p);
        }
        parcelables = in.readParcelableArray(Action.class.getClassLoader());
        actions = new ArrayList<>();
        for (Parcelable p : parcelables) {
            actions.add((Action) p);
        }
        // Children are rebuilt recursively through this class's CREATOR, to whatever depth was
        // written.
        parcelables = in.readParcelableArray(UserDefinedAction.class.getClassLoader());
        subActions = new ArrayList<>();
        for (Parcelable p : parcelables) {
            subActions.add((UserDefinedAction) p);
        }
    }


    /**
     * Runs a full recorder lifecycle for one sample: begin, activate, record a single (timestamp,
     * value) pair, stop, reset. The file path is resolved against the external storage root before
     * begin.
     */
    final void executeAction(String sensorName, double value, long measurementTimestamp, boolean sendData, boolean saveData, Context context, String filePath) {
        SensorDataRecorder recorder = new SensorDataRecorder();
        recorder.begin(sensorName, new File(StoragePaths.resolveExternalPath(filePath)), saveData, "S", 0, sendData, true, context);
        recorder.activate();
        recorder.recordSample(measurementTimestamp, value);
        recorder.stop();
        recorder.reset();
    }

    /**
     * Records the value 0 at the current wall-clock time, with sending and saving both on.
     * filePath is relative, so "logs/run" becomes the external storage directory plus "/logs/run".
     */
    public void recordExecution(String actionName, Context context, String filePath) {
        executeAction(actionName, 0, System.currentTimeMillis(), true, true, context,
                filePath);
    }



}
