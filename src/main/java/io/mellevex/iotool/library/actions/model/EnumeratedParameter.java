/*
 * Parameter subtype that adds a list of string values, written after the base name and value.
 */
package io.mellevex.iotool.library.actions.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EnumeratedParameter extends Parameter {

    /**
     * Initialized here because readStringList fills an existing list instead of creating one.
     */
    private List<String> values = new ArrayList<>();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(this.values);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public EnumeratedParameter createFromParcel(Parcel in) {
            return new EnumeratedParameter(in);
        }

        public EnumeratedParameter[] newArray(int size) {
            return new EnumeratedParameter[size];
        }
    };

    /**
     * super reads name and value first, matching the order writeToParcel uses.
     */
    protected EnumeratedParameter(Parcel in) {
        super(in);
        in.readStringList(values);
    }
}
