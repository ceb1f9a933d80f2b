/*
 * Holds one row per URL with a title, a visit date and an icon blob, read and written through
 * typed getters and setters.
 */
package com.brimevo.browser.model;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.calvotor.common_lib.database.Model;

import java.util.Date;

/**
 * Table structure
 * 0 - url
 * 1 - title
 * 2 - date
 * 3 - favorite
 */

public class RecentModel extends Model {
	private static final String TABLE = "recent_table";
	public static final ModelField[] holders = {
		new ModelField("_id", Types.STRING),
		new ModelField("title", Types.STRING),
		new ModelField("date", Types.DATE),
		new ModelField("favorite", Types.BLOB),
	};
	
	@Override
	public void init() {
		super.init();
        // The key is the URL set through setUrl, not a generated number.
        IS_AUTOINCREMENT = false;
	}

	public RecentModel() {
	}
	
	public RecentModel(Parcel in) {
		super(in);
	}
	
	@Override
	public String getTable() {
		return TABLE;
	}
	
	@Override
	public ModelField[] getFields() {
		return holders;
	}
	
	public String getUrl() {
		return (String) values[0];
	}
	
	public void setUrl(String url) {
		values[0] = url;
	}
	
	public String getTitle() {
		return (String) values[1];
	}
	
	public void setTitle(String title) {
		values[1] = title;
	}
	
	public Date getDate() {
		return (Date) values[2];
	}
	
	public void setDate(Date date) {
		values[2] = date;
	}
	
	/**
	 * Turning the blob column into a Bitmap is left to getBitmapField.
	 */
	public Bitmap getFavorite() {
		return getBitmapField(3);
	}
	
	public void setFavorite(Bitmap bitmap) {
		setBitmapField(3, bitmap);
	}
	
}
