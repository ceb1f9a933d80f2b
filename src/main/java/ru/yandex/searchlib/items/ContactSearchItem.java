/*
 * A search result for one address-book contact. It picks a richer layout when the contact has a
 * non-empty phone number or at least one email, and fills it with photo, name, phone-or-email line
 * and a call button. Tapping the result opens the contact through the URI that ContactsAPI builds
 * from the stored id. The photo is loaded lazily: a bitmap given through setPhoto is used first,
 * and items restored from history query ContactsAPI by id. The thereIsNoPhoto flag remembers a
 * failed lookup so later draws skip the query.
 */
package ru.yandex.searchlib.items;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import ru.yandex.searchlib.Config;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.Utils;
import ru.yandex.searchlib.UtilsFlavor;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;
import ru.yandex.searchlib.search.contacts.ContactsAPI;
import ru.yandex.searchlib.search.contacts.model.Contact;

public class ContactSearchItem extends BaseSearchItem {
    @JsonProperty private int id;
    @JsonProperty private String number;
    @JsonProperty private ArrayList<String> emails;

	private Bitmap photo;
	/**
	 * Once set, getPhotoDrawable returns null without looking at photo or querying again, even if
	 * setPhoto later supplies a bitmap.
	 */
	private boolean thereIsNoPhoto = false;

	public ContactSearchItem(int id, String name, String number) {
        super(name);
        this.id = id;
        this.number = number;
	}

	public int getId() {
		return id;
	}

    @Override
	public int getViewId() {
		// The number and email checks mirror drawView, so the contact layout is used only when
		// there is a phone or email line to show.
		if ((getNumber() != null && !getNumber().equals(""))
        || (getEmails() != null && getEmails().size() != 0)) {
			return R.layout.lamesearch_z_item_contact;
		} else {
			return R.layout.lamesearch_z_item_base;
		}
	}

    @Override
	public Intent getIntent(BaseSearchActivity context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		ContactsAPI api = ContactsAPI.getAPI();
		// The id given to the constructor is the only input; the shared ContactsAPI turns it into
		// the URI the viewer opens.
		Uri uri = api.getContactsUri(getId());
		intent.setData(uri);

		return intent;
	}

    @Override
    public int getItemType() {
        return 4;
    }

    @Override
    public void drawView(final BaseSearchActivity context, View view) {
		TextView textLine = (TextView) view.findViewById(R.id.text);
		TextView commentLine = (TextView) view.findViewById(R.id.comment);

        // photo
		ImageView image = (ImageView) view.findViewById(R.id.image);
		// The views are looked up by id and null-checked because the base layout may not contain
		// an image, comment or button view.
		if (image != null) {
			// For history items this can run a contacts query on the drawing thread the first
			// time.
			Drawable photo = getPhotoDrawable(context);
			if (photo != null) {
				image.setVisibility(View.VISIBLE);
				image.setImageDrawable(photo);
			} else {
				image.setVisibility(View.GONE);
			}
		}

        // title
		textLine.setText(getTitle());

        // more details: phone or email
        if (commentLine != null) {
            // A phone number takes priority over email; with neither, the comment view keeps
            // whatever text it already had.
            if (getNumber() != null && !getNumber().equals("")) {
                commentLine.setText(UtilsFlavor.cleanPhoneNumber(getNumber()));
            } else if (getEmails() != null && getEmails().size() > 0) {
                // Only the first email is shown, e.g. ["a@x", "b@x"] displays "a@x".
                commentLine.setText(getEmails().get(0));
            }
        }

        // Call button: show only in case of a) it's a phone and b) phone possible
		ImageButton button = (ImageButton) view.findViewById(R.id.button);
		if (button != null) {
			// The button needs both a non-empty number and Config.canCall(context); otherwise it
			// is hidden so no dead button remains.
			if (getNumber() != null && !getNumber().equals("") && Config.canCall(context)) {
				button.setVisibility(View.VISIBLE);

				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(Intent.ACTION_CALL);
							// The number is read when the button is clicked, not when the view is
							// drawn.
							intent.setData(Uri.parse("tel:" + ContactSearchItem.this.getNumber()));
							// Any Throwable from starting the call, such as a missing call
							// permission, is logged through Utils.e instead of crashing the list.
							context.startActivityForResult(intent, -500);
						} catch (Throwable e) {
							Utils.e(e);
						}
					}
				});
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}

	public String getNumber() {
		return number;
	}

	public Drawable getPhotoDrawable(BaseSearchActivity context) {
		BitmapDrawable drawable = null;

		if (!thereIsNoPhoto) {
			if (photo != null) {
				drawable = new BitmapDrawable(photo);
			} else {
				// Only history items query the contacts provider; other items rely on setPhoto,
				// and without it they are flagged as photo-less at once.
				if (isFromHistory) {
					ContactsAPI api = ContactsAPI.getAPI();
					// ContactsAPI is a shared instance, so its content resolver and context are
					// set to this activity before every query.
					api.setCr(context.getContentResolver());
					api.setContext(context);
					Contact c = api.getContactById(getId());
					if (c == null) {
					    // A missing contact returns null without setting thereIsNoPhoto, so the
					    // lookup is tried again on the next draw.
					    return drawable;
                    }
					photo = c.getPhoto();
				}

				if (photo != null) {
					drawable = new BitmapDrawable(photo);
				} else {
					thereIsNoPhoto = true;
				}
			}
		}

		return drawable;
	}


	public void setPhoto(Bitmap newPhoto) {
		photo = newPhoto;
	}

	public void setEmails(ArrayList<String> emails) {
		this.emails = emails;
	}

    public ArrayList<String> getEmails() {
        return emails;
    }
}
