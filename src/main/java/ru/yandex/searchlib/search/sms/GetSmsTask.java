/*
 * Reads the SMS inbox through the content resolver, newest first, and turns each row into an
 * SmsSearchItem, which is published as progress and collected. When ContactsAPI finds a contact
 * for the sender's address, the item also carries that contact's display name. A row that fails is
 * logged and skipped, and a failed query is logged and returns the items gathered so far.
 */
package ru.yandex.searchlib.search.sms;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import ru.yandex.searchlib.Utils;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.SmsSearchItem;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;
import ru.yandex.searchlib.search.contacts.ContactsAPI;
import ru.yandex.searchlib.search.contacts.model.Contact;

public class GetSmsTask extends BaseSearchTask {

	public GetSmsTask(BaseSearchActivity searchActivity,
			BaseSearchProvider searchProvider, String queryIninitatedWith) {
		super(searchActivity, searchProvider, queryIninitatedWith);

	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected ArrayList<BaseSearchItem> doInBackground(Void... params) {
		ArrayList<BaseSearchItem> items = new ArrayList<BaseSearchItem>();
		try {
			String SORT_ORDER = "date DESC";

			// The projection fixes the column positions that the getters below depend on: 0 _id, 1
			// thread_id, 2 address, 3 person, 4 date, 5 body.
			Cursor cursor = searchActivity.getContentResolver().query(
					Uri.withAppendedPath(Uri.parse("content://sms"), "inbox"),
					new String[] { "_id", "thread_id", "address", "person",
							"date", "body" }, null, null, SORT_ORDER);

			searchActivity.startManagingCursor(cursor);

			cursor.moveToFirst();

			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				items.ensureCapacity(cursor.getCount());
				while (cursor.isAfterLast() == false) {
					try {
						long threadId = cursor.getLong(1);
						String address = cursor.getString(2);
						long contactId = cursor.getLong(3);
						String contactIdString = String.valueOf(contactId);
						String body = cursor.getString(5);

						if (contactIdString != null) {

							// The shared ContactsAPI instance is given the resolver and context
							// again for each row before the lookup by phone number.
							ContactsAPI api = ContactsAPI.getAPI();
							api.setCr(searchActivity.getContentResolver());
							api.setContext(searchActivity);
							Contact c = api.getContactByPhoneNumber(address,
									false);

							if (c != null) {
								SmsSearchItem item = new SmsSearchItem(threadId,
										contactId, body, address, c.getDisplayName());
								items.add(item);
								publishProgress(new SearchItemResult(item,
										queryIninitatedWith));

								// The matched-contact branch advances the cursor itself and
								// continues, which skips the shared moveToNext at the bottom.
								// Without this step the loop would handle the same row again.
								cursor.moveToNext();
								continue;
							}

						}
						SmsSearchItem item = new SmsSearchItem(threadId, contactId,
								body, address);
						items.add(item);
						publishProgress(new SearchItemResult(item,
								queryIninitatedWith));
					} catch (Throwable ex) {
						// After an exception the row is dropped, but the moveToNext that follows
						// still runs, so the loop keeps moving forward.
						Utils.e(ex);
					}
					cursor.moveToNext();
				}
			}
			searchActivity.stopManagingCursor(cursor);
			cursor.close();
		} catch (Exception ex) {
			Utils.e(ex);
		}
		return items;
	}

}
