/*
 * Parcelable name and value pair of strings. The name is what ActionReceiver collects as the
 * ordered list of input keys.
 */
package io.mellevex.iotool.library.actions.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Parameter implements Parcelable {

    private String name;
    private String value;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses append their own data after these two strings, so this order must match the
        // Parcel constructor.
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };

    protected Parameter(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
    }

    public String getName() {
        return name;
    }

    public static final class Type {
    }
}
