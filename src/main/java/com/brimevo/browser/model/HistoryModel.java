/*
 * Maps one browsing-history entry to a row keyed by its URL, with title, visit date, favicon
 * bitmap, visit count and favicon URL. Because the URL is the key, saving the same URL again
 * targets the same row. Entries can be built from a tab navigation record, matched against a
 * search pattern, or passed through a Parcel by way of CREATOR. URLs are decoded from punycode
 * when they are set, so both lookups and matching work on the decoded form.
 */
package com.brimevo.browser.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.brimevo.browser.utils.AppUtils;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import beltedor.TabNavigation;

public class HistoryModel extends Model {
    private static final String TABLE = "history_table";
    /**
     * The id column is a string that holds the URL, and index 0 is read and written through getUrl
     * and setUrl.
     */
    public final static ModelField[] holders = new ModelField[]{
            new ModelField("_id", Types.STRING),
            new ModelField("title", Types.STRING),
            new ModelField("date", Types.DATE, true),
            new ModelField("favorite", Types.BLOB),
            new ModelField("count", Types.INT, true),
            new ModelField("favoriteUrl", Types.STRING),
    };
    /**
     * A plain field outside holders, so it is not among the columns getFields reports.
     */
    private boolean mIsCloud = false;

    @Override
    public String getTable() {
        return TABLE;
    }

    public HistoryModel() {}

    public HistoryModel(Parcel in) {
        super(in);
    }

    /**
     * Only URLs that AppUtils.isInetProtocol accepts become entries; any other navigation throws,
     * so callers must catch the exception and skip it. The visit date comes from the navigation's
     * millisecond timestamp.
     */
    public HistoryModel(TabNavigation tabNavigation) throws Exception {
        if (AppUtils.isInetProtocol(tabNavigation.virtualUrl)) {
            setUrl(tabNavigation.virtualUrl);
            setTitle(tabNavigation.title);
            setFavoriteUrl(tabNavigation.faviconUrl);
            setDate(new Date(tabNavigation.timestampMsec));
        } else {
            throw new Exception("No Need To Create");
        }
    }

    @Override
    public void init() {
        super.init();
        // Turned off after super.init so the URL set by the caller is kept as the key instead of a
        // generated id.
        IS_AUTOINCREMENT = false;
    }

    @Override
    public ModelField[] getFields() {
        return holders;
    }

    public String getUrl() {
        return ((String)values[0]);
    }

    public void setUrl(String url) {
        // The stored key is the punycode-decoded URL, so lookups should pass URLs through the same
        // decoding.
        values[0] = Utils.decodePunycodeUrl(url);
    }

    public String getTitle() {
        return ((String)values[1]);
    }

    public void setTitle(String title) {
        values[1] = title;
    }

    public Date getDate() {
        return(Date)values[2];
    }

    public void setDate(Date date) {
        values[2] = date;
    }

    public android.graphics.Bitmap getFavorite() {
        return getBitmapField(3);
    }

    public void setFavorite(android.graphics.Bitmap favorite) {
        setBitmapField(3, favorite);
    }

    public int getCount() {
        return getIntField(4);
    }

    public void setCount(int count) {
        values[4] = count;
    }

    public String getFavoriteUrl() {
        return ((String)values[5]);
    }


    public void setFavoriteUrl(String favoriteUrl) {
        values[5] = favoriteUrl;
    }

    /**
     * Required by Parcelable and rebuilds entries through the Parcel constructor.
     */
    public static final Parcelable.Creator<HistoryModel> CREATOR = new Parcelable.Creator<HistoryModel>() {
        @Override
        public HistoryModel createFromParcel(Parcel source) {
            return new HistoryModel(source);
        }

        @Override
        public HistoryModel[] newArray(int size) {
            return new HistoryModel[size];
        }
    };

    public boolean isCloud() {
        return mIsCloud;
    }

    public void setIsCloud(boolean cloud) {
        this.mIsCloud = cloud;
    }


//=============================================================================================
// DEBUG
//=============================================================================================

    public static void debugCreateModels(Context context, int count) {
        Random rand = new Random();
        ArrayList<Model> modelsForUpdate = new ArrayList<>(count);
        for (int i = 0; i<count; i++) {
            HistoryModel model = new HistoryModel();
            model.setUrl("URL - " + Utils.createUUID());
            model.setTitle("title - " + Utils.createUUID());
            Long t =  new Date().getTime();
            rand.nextInt(15);
            // Picks a random time up to 60 days back. The product is computed in double because
            // nextDouble() is the leftmost operand, so 60 days, which is 5,184,000,000 ms, does
            // not overflow int.
            Long dateL = t - Math.round(rand.nextDouble()*1000*60*60*24 * 60);
            Date date = new Date(dateL);
            model.setDate(date);
            modelsForUpdate.add(model);
        }
        updateOrInsertModelsInDb(modelsForUpdate, context);
    }

    /**
     * Case-insensitive substring match on URL or title, where a null URL or title counts as empty.
     * For example, "Wiki" matches the title "My wiki page". An empty pattern matches every entry,
     * and a null pattern matches none.
     */
    public boolean isContains(String pattern) {
        if(pattern == null) {
            return false;
        }
        String url = getUrl();
        String title = getTitle();

        pattern = pattern.toLowerCase();

        if(url == null) {
            url = "";
        }

        if(title == null) {
            title = "";
        }

        url = url.toLowerCase();
        title = title.toLowerCase();

        return url.contains(pattern) || title.contains(pattern);
    }

    /**
     * Rejects null and any URL that starts with either of the two fixed prefixes, with the
     * comparison made after lower-casing. Every other URL passes.
     */
    public static boolean isUrlValid(String url) {
        if (url == null) {
            return false;
        }
        url = url.toLowerCase();
        return !(url.startsWith("http://yandex.ru/clck/jsredir") || url.startsWith("https://yandex.ru/clck/jsredir"));
    }
}
