/*
 * Supplies query examples as a search source. getTask builds a GetExamplesTask that loads them,
 * and filter hands back one randomly chosen item from the inherited cache, read under lockObj. The
 * provider applies only to empty queries, cannot be disabled and collects no statistics.
 */
package ru.yandex.searchlib.search.example;

import java.util.ArrayList;
import java.util.Random;

import ru.yandex.searchlib.R;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;
import ru.yandex.searchlib.search.ISearchManager;

public class ExamplesSearchProvider extends BaseSearchProvider {

	public ExamplesSearchProvider(BaseSearchActivity searchActivity,
			ISearchManager searchManager) {
		super(searchActivity, searchManager);
	}

	@Override
	public boolean canBeDisabled() {
		return false;
	}

	@Override
	public int getIconResourceId() {
		return R.drawable.searchlib_item_suggest;
	}

	@Override
	public BaseSearchTask getTask(String query) {
		return new GetExamplesTask(searchActivity, this, query);
	}

	@Override
	public void invalidateCache() {
		// do nothing
	}

	@Override
	public ArrayList<BaseSearchItem> filter(String query) {
		synchronized (lockObj) {
			ArrayList<BaseSearchItem> list;
			// The query text is ignored. An empty cache gives an empty list, never null; otherwise
			// the list holds exactly one item. For example, a cache of 5 makes nextInt(5) return 0
			// to 4, so any of the five may be shown.
			if (cache.size() == 0) {
				list = new ArrayList<BaseSearchItem>();
			} else {
				Random rnd = new Random();
				BaseSearchItem item = cache.get(rnd.nextInt(cache.size()));
				list = new ArrayList<BaseSearchItem>(1);
				list.add(item);
			}
			return list;
		}
	}

	@Override
	public boolean isForEmptyStringOnly() {
		return true;
	}

	@Override
	public boolean collectStat() {
		return false;
	}

	@Override
	public String statName() {
        return null;
	}
}
