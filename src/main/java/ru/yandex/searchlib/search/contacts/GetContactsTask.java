/*
 * Loads contacts in the background through the ContactsAPI singleton and turns each Contact passed
 * to publishContact into a ContactSearchItem. Each item is added to items, which doInBackground
 * returns, and is also published as progress tagged with the query the task started with.
 */
package ru.yandex.searchlib.search.contacts;

import java.util.ArrayList;
import java.util.Iterator;

import ru.yandex.searchlib.Utils;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.ContactSearchItem;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;
import ru.yandex.searchlib.search.contacts.model.Contact;
import ru.yandex.searchlib.search.contacts.model.Phone;

public class GetContactsTask extends
		BaseSearchTask {

	private ArrayList<BaseSearchItem> items = new ArrayList<BaseSearchItem>();

	public GetContactsTask(BaseSearchActivity searchActivity,
			BaseSearchProvider searchProvider, String queryIninitatedWith) {
		super(searchActivity, searchProvider, queryIninitatedWith);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected ArrayList<BaseSearchItem> doInBackground(Void... params) {
		// The shared ContactsAPI gets this activity's resolver and context before each run; any
		// failure is logged and the items gathered so far, possibly none, are returned.
		try {
			ContactsAPI ca = ContactsAPI.getAPI();
			ca.setCr(searchActivity.getContentResolver());
			ca.setContext(searchActivity);
			ca.getContacts(this);
		} catch (Throwable ex) { Utils.e(ex); }

		return items;
	}

	public void publishContact(Contact contact) {
		// A failure here is logged and the method returns normally, so that contact's item may be
		// missing, or added without being published.
		try {
			ContactSearchItem item;
			String displayName = contact.getDisplayName();
			ArrayList<Phone> ps = contact.getPhone();
			// Only the first phone number is kept; a contact with no phones gets a null number,
			// which isMatchQuery in the provider skips.
			if (ps != null && ps.size() != 0) {
				Iterator<Phone> itr = ps.iterator();
				String firstNumber = itr.next().getNumber();
				item = new ContactSearchItem(contact.getId(), displayName,
						firstNumber);
			} else {
				item = new ContactSearchItem(contact.getId(), displayName, null);
			}
			ArrayList<String> emails = contact.getEmail();
			if (emails != null && emails.size() > 0)
				item.setEmails(emails);
			if (contact.getPhoto() != null)
				item.setPhoto(contact.getPhoto());

			items.add(item);

			publishProgress(new SearchItemResult(item, queryIninitatedWith));
		} catch (Throwable ex) { Utils.e(ex); }
	}
}
