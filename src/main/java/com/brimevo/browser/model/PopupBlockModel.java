/*
 * Keeps a table of URLs, each with a visibility flag. addUrl inserts a row, marked visible, only
 * when no row has exactly the same url, and isUrlExists uses the same exact match. getAllVisible
 * returns the rows whose flag is stored as "1".
 */
package com.brimevo.browser.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

/**
 * Table structure
 * 0 - id
 * 1 - url
 * 2 - isVisible
 */

public class PopupBlockModel extends Model {
	private static final String TABLE = "popup_block_table";
	public static final ModelField[] holders = {
			new ModelField("_id", Types.INT),
			new ModelField("url", Types.STRING, true),
			new ModelField("isVisible", Types.BOOLEAN, true),
	};

	public PopupBlockModel() {
		
	}
	
	public PopupBlockModel(Parcel in) {
		super(in);
	}
	
	public static final Parcelable.Creator<PopupBlockModel> CREATOR = new Parcelable.Creator<PopupBlockModel>() {
		@Override
		public PopupBlockModel createFromParcel(Parcel in) {
			return new PopupBlockModel(in);
		}

		@Override
		public PopupBlockModel[] newArray(int size) {
			return new PopupBlockModel[size];
		}
	};
	
	@Override
	public String getTable() {
		return TABLE;
	}
	
	@Override
	public ModelField[] getFields() {
		return holders;
	}
	
	public String getUrl() {
		return Utils.obj2string(values[1]);
	}
	
	public void setUrl(String url) {
		values[1] = url;
	}
	
	public boolean isVisible() {
		return Utils.obj2bool(values[2]);
	}
	
	public void setIsVisible(boolean val) {
		values[2] = val;
	}
	
	public static void addUrl(Context context, String url) {
		ArrayList<PopupBlockModel> models = getModelsByQuery(context, PopupBlockModel.class, "url=?", new String[] {url});
		// A null result and an empty result both count as absent, and a url already present is
		// left as it is.
		if (models == null || models.size() == 0) {
			PopupBlockModel model = new PopupBlockModel();
			model.setUrl(url);
			model.setIsVisible(true);
			updateOrInsertModelInDb(model, context);
		}
	}
	
	public static boolean isUrlExists(Context context, String url) {
		return countModelsByQuery(context, PopupBlockModel.class, "url=?", new String[] {url}) > 0;
	}
	
	public static ArrayList<PopupBlockModel> getAllVisible(Context context) {
        return getModelsByQuery(context, PopupBlockModel.class, "isVisible=?", new String[] {"1"});
	}
}
