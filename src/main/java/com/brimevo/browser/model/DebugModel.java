/*
 * Defines a two-column row model for "debug_table", with an int _id and a string data column, and
 * restores it from a Parcel through CREATOR.
 */
package com.brimevo.browser.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotor.common_lib.database.Model;

public class DebugModel extends Model {
    private static final String TABLE = "debug_table";

    public DebugModel() {
    }

    public DebugModel(Parcel in) {
        super(in);
    }

    public static final ModelField[] holders = {
            new ModelField("_id", Types.INT),//0
            new ModelField("data", Types.STRING),//1
    };

    @Override
    public String getTable() {
        return TABLE;
    }

    @Override
    public ModelField[] getFields() {
        return holders;
    }

    public static final Parcelable.Creator<DebugModel> CREATOR = new Parcelable.Creator<DebugModel>() {
        public DebugModel createFromParcel(Parcel source) {
            return new DebugModel(source);
        }

        public DebugModel[] newArray(int size) {
            return new DebugModel[size];
        }
    };

    /**
     * Casts slot 1 directly, so a null stays null and a non-String value there throws
     * ClassCastException.
     */
    public String getData() {
        return (String)values[1];
    }
    public void setData(String data) {
        values[1] = data;
    }
}
