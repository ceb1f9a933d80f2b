package com.brimevo.browser.model;

import android.os.Parcel;

import com.calvotor.common_lib.database.Model;

public class SslErrorModel extends Model {
    private static final String TABLE = "ssl_error_table";

    /**
     * The single column is the key and holds the URL with the accepted certificate on a second
     * line, so getUrl and setUrl use _id at index 0.
     */
    public static final ModelField[] holders = {
            new ModelField("_id", Types.STRING)
    };

    public SslErrorModel() {
    }

    public SslErrorModel(Parcel in) {
        super(in);
    }

    @Override
    public void init() {
        super.init();
        // Cleared after super.init() so that call cannot reset it; the string key comes from
        // setUrl.
        IS_AUTOINCREMENT = false;
    }

    @Override
    public ModelField[] getFields() {
        return holders;
    }

    @Override
    public String getTable() {
        return TABLE;
    }

    public String getUrl() {
        return (String) values[0];
    }

    public void setUrl(String url) {
        values[0] = url;
    }
}
