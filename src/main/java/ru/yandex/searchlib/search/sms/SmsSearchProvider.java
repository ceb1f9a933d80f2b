/*
 * Exposes SMS messages as a search source. getTask builds a GetSmsTask that loads messages, and
 * filter scans the cache under lockObj for case-insensitive substring matches. The provider runs
 * asynchronously and reports its statistics under the name "s".
 */
package ru.yandex.searchlib.search.sms;

import java.util.ArrayList;

import ru.yandex.searchlib.R;
import ru.yandex.searchlib.Utils;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.SmsSearchItem;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;
import ru.yandex.searchlib.search.ISearchManager;

public class SmsSearchProvider extends BaseSearchProvider {

	public SmsSearchProvider(BaseSearchActivity search,
			ISearchManager searchManager) {
		super(search, searchManager);
	}

	@Override
	public int getIconResourceId() {
		return R.drawable.lamesearch_item_sms;
	}

	@Override
	public BaseSearchTask getTask(String query) {
		return new GetSmsTask(searchActivity, this, query);
	}

	@Override
	public ArrayList<BaseSearchItem> filter(String query) {
		synchronized (lockObj) {
			ArrayList<BaseSearchItem> filtered = new ArrayList<BaseSearchItem>();
			// Each cache entry is cast to SmsSearchItem. The chain tests title, then display name,
			// then address, and the first match adds the item, so an item is added only once. For
			// example, the query "ann" matches an item whose display name is "Anna" even when the
			// body does not contain it. A failed cast or a null title is logged and that item is
			// skipped, and a null query makes every item fail, leaving the result empty.
			for (BaseSearchItem item : cache) {
				try {
					SmsSearchItem smsItem = (SmsSearchItem) item;
					if (smsItem.getTitle().toLowerCase()
							.contains(query.toLowerCase())) {
						filtered.add(smsItem);
					} else if (      
							smsItem.getDisplayName() != null
							&& smsItem.getDisplayName().toLowerCase()
								.contains(query.toLowerCase())  ) {
				
						filtered.add(smsItem);
					} else if (smsItem.getAddress() != null
							&& smsItem.getAddress().toLowerCase()
								.contains(query.toLowerCase())) {
						filtered.add(smsItem);
					} else if (smsItem.getDisplayName() != null
							&& smsItem.getDisplayName()
								.toLowerCase()
								.contains(query.toLowerCase())) {
						filtered.add(smsItem);
					}

				} catch (Throwable ex) {
					Utils.e(ex);
				}
			}
			return filtered;
		}
	}

    @Override
    public String statName() {
        return "s";
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
