/*
 * Maps one row of rotator_table to a Model. The holders array lists the seven columns in order,
 * and each getter and setter reads or writes values at that column's position, so title is index 1
 * and parent_id is index 6. CREATOR rebuilds instances from a Parcel through the Parcel
 * constructor, which hands the parcel straight to Model.
 */
package com.brimevo.browser.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvotor.common_lib.database.Model;

public class RotatorModel extends Model {
    private static final String TABLE = "rotator_table";

    /**
     * The order here matters because the accessors address values by position. Inserting or
     * reordering a column shifts every index after it.
     */
    public static final ModelField[] holders = {
            new ModelField("_id", Types.INT),
            new ModelField("title", Types.STRING),
            new ModelField("url", Types.STRING),
            new ModelField("frame_number", Types.INT),
            new ModelField("favorite", Types.BLOB),
            new ModelField("is_extra", Types.BOOLEAN),
            new ModelField("parent_id", Types.STRING),
    };

    public static final Parcelable.Creator<RotatorModel> CREATOR = new Parcelable.Creator<RotatorModel>() {
        @Override
        public RotatorModel createFromParcel(Parcel source) {
            return new RotatorModel(source);
        }

        @Override
        public RotatorModel[] newArray(int size) {
            return new RotatorModel[size];
        }
    };

    public RotatorModel(){
    }

    public RotatorModel(Parcel in) {
        super(in);
    }

    @Override
    public ModelField[] getFields() {
        return holders;
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    public String getTitle() {
        return (String) values[1];
    }

    public void setTitle(String title) {
        values[1] = title;
    }

    public String getUrl() {
        return (String) values[2];
    }

    public void setUrl(String url) {
        values[2] = url;
    }

    public int getFrameNumber() {
        return getIntField(3);
    }

    public void setFrameNumber(int frameNumber) {
        values[3] = frameNumber;
    }

    /**
     * favorite is declared as a BLOB column but exposed as a Bitmap, so reads and writes go
     * through Model's bitmap helpers instead of a direct cast.
     */
    public Bitmap getFavorite() {
        return getBitmapField(4);
    }

    public void setFavorite(Bitmap favorite) {
        setBitmapField(4, favorite);
    }

    public boolean isExtra() {
        return getBoolField(5);
    }

    public void setIsExtra(boolean isExtra) {
        values[5] = isExtra;
    }

    /**
     * parent_id is typed STRING, unlike the INT _id, so a parent reference is kept as text.
     */
    public String getParentId() {
        return (String) values[6];
    }

    public void setParentId(String parentId) {
        values[6] = parentId;
    }

}
