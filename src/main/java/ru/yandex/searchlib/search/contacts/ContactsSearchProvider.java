/*
 * Provides contact search results. getTask creates a GetContactsTask for a query, and filter
 * matches the items already in cache by a word of the title, by the phone number or by an email.
 * invalidateCache empties the static contacts cache in ContactsAPI as well as the provider's own.
 */
package ru.yandex.searchlib.search.contacts;

import java.util.ArrayList;

import ru.yandex.searchlib.R;
import ru.yandex.searchlib.Utils;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.ContactSearchItem;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;
import ru.yandex.searchlib.search.ISearchManager;

public class ContactsSearchProvider extends BaseSearchProvider {

	public ContactsSearchProvider(
			BaseSearchActivity searchActivity,
			ISearchManager searchManager) {

		super(searchActivity, searchManager);
	}

	@Override
	public int getIconResourceId() {
		return R.drawable.lamesearch_item_contact;
	}

	@Override
	public BaseSearchTask getTask(String query) {
		return new GetContactsTask(searchActivity, this, query);
	}

	@Override
	public ArrayList<BaseSearchItem> filter(String query) {
		// Reads cache under lockObj; an item that isn't a ContactSearchItem fails the cast, is
		// logged and skipped, and the rest are still checked.
		synchronized (lockObj) {
			ArrayList<BaseSearchItem> filtered = new ArrayList<BaseSearchItem>();
			for(BaseSearchItem i : cache) {
				try {
					ContactSearchItem contactItem = (ContactSearchItem) i;
					if (isMatchQuery(contactItem, query)) {
						filtered.add(contactItem);
					}
				} catch (Throwable ex) { Utils.e(ex); }
			}
			return filtered;
		}
	}
	
	/**
	 * Checks the lowercased, trimmed title word by word on spaces first, then a substring of the
	 * lowercased number, then each email; for example query "912" matches the number "+7 912 000"
	 * through contains.
	 */
	private boolean isMatchQuery(ContactSearchItem item, String query) {
		String lowerQuery = query.toLowerCase();
		
		String title = item.getTitle();
		if(title != null) {
			title = title.toLowerCase().trim();
			if (isFoundByDelimeter(title, " ", query)) {
				return true;
			}
		}
		
		if (item.getNumber() != null && item.getNumber().toLowerCase().contains(lowerQuery)) {
			return true;
		} else {
			ArrayList<String> e = item.getEmails();
			if (e != null && e.size() > 0) {
				for (String m : e) {
					if (m != null && m.contains(lowerQuery)) return true;
				}
			}
		}
		
		return false;
	}

	@Override
	public String statName() {
		return "c";
	}

	@Override
	public boolean isAsync() {
		return true;
	}

    @Override
    public void invalidateCache() {
        super.invalidateCache();
        // Also empties the static ContactsAPI cache, not only the provider's own.
        ContactsAPI.contactsCache.clear();
    }
}
