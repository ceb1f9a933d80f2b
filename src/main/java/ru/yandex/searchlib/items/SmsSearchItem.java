/*
 * A search result for one SMS: the message text is the title, and the sender's display name, or
 * else the cleaned phone address, is the comment. The result opens the conversation selected by
 * the stored id. Two constructors differ only in where the display name comes from, and the empty
 * one lets Jackson rebuild the item from its annotated fields.
 */
package ru.yandex.searchlib.items;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.yandex.searchlib.R;
import ru.yandex.searchlib.UtilsFlavor;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;

public class SmsSearchItem extends BaseSearchItem {
	@JsonProperty private long id;
	@JsonProperty private long contactID;
	@JsonProperty private String displayName, address;
	
	private Bitmap photo;

    /** Empty constructor necessary for restoring this object from JSON */
	public SmsSearchItem() {
	}
	
	/**
	 * Use this when a caller name is known; it becomes the display name shown under the text.
	 */
	public SmsSearchItem(long id, long contactID, String text, String address, String caller) {
		super(text);
		this.id = id;
		this.contactID = contactID;
		this.address = address;
		displayName = caller;
	}

	public long getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getAddress() {
		return address;
	}
	
	/**
	 * Without a caller name, the raw address doubles as the display name.
	 */
	public SmsSearchItem(long id, long contactID, String text, String address) {
		super(text);
		this.id = id;
		this.contactID = contactID;
		this.address = address;
		displayName = address;
	}

	@Override
	public Intent getIntent(BaseSearchActivity context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		Uri uri = Uri.withAppendedPath(
				Uri.parse("content://mms-sms/conversations/"),
				String.valueOf(getId()));

		intent.setData(uri);
		return intent;
	}

	@Override
	public int getViewId() {
		return R.layout.lamesearch_z_item_sms;
	}

	@Override
    public int getItemType() {
        return 2;
	}

	@Override
	public void drawView(BaseSearchActivity c, View v) {
		TextView textLine;
		textLine = (TextView) v.findViewById(R.id.text);
		TextView commentView = (TextView) v.findViewById(R.id.comment);

		// The title is trimmed so leading or trailing whitespace in the message does not shift the
		// text line.
		textLine.setText(getTitle().trim());

		// The display name goes through formatNumber too, because it may simply be the address
		// copied by the four-argument constructor.
		if (getDisplayName() != null && !getDisplayName().equals("")) {
			commentView.setText(PhoneNumberUtils.formatNumber(getDisplayName()));
		} else {
			// This branch runs only for an empty or null display name, such as an item restored
			// with no name; the address is cleaned before formatting.
			commentView.setText(PhoneNumberUtils.formatNumber(UtilsFlavor.cleanPhoneNumber(getAddress())));
		}
	}
}
