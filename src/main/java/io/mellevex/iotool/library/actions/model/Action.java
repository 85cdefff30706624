/*
 * Parcelable description of an action: a label, a category, a description and an ordered list of
 * parameters. writeToParcel and the Parcel constructor must keep the same field order.
 */
package io.mellevex.iotool.library.actions.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Action implements Parcelable {

    private String label;
    private String category;
    private String description;
    private List<Parameter> parameters;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(category);
        dest.writeString(description);
        // parameters must not be null. writeParcelableArray records each element's class, so
        // EnumeratedParameter entries come back as that subtype.
        Parameter[] arr = new Parameter[parameters.size()];
        dest.writeParcelableArray(parameters.toArray(arr), flags);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Action createFromParcel(Parcel in) {
            return new Action(in);
        }

        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    protected Action(Parcel in) {
        this.label = in.readString();
        this.category = in.readString();
        this.description = in.readString();
        this.parameters = new ArrayList<Parameter>();
        // Parameter's class loader also resolves EnumeratedParameter, since both are in the same
        // package.
        Parcelable[] params = in.readParcelableArray(Parameter.class.getClassLoader());
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof EnumeratedParameter) {
                parameters.add(i, (EnumeratedParameter) params[i]);
            } else if (params[i] instanceof Parameter) {
                parameters.add(i, (Parameter) params[i]);
            }
        }
    }
}
