/*
 * Builds the example items in the background. It reads the strings stored under SettingsHelper
 * "examples", falls back to the lamesearch_examples string-array resource when none are stored,
 * and wraps each string as an ExampleSearchItem.
 */
package ru.yandex.searchlib.search.example;

import java.util.ArrayList;
import java.util.Collections;

import ru.yandex.searchlib.R;
import ru.yandex.searchlib.SettingsHelper;
import ru.yandex.searchlib.Utils;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.ExampleSearchItem;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;

public class GetExamplesTask extends BaseSearchTask {
	


	public GetExamplesTask(BaseSearchActivity searchActivity,
			BaseSearchProvider searchProvider, String queryIninitatedWith) {
		super(searchActivity, searchProvider, queryIninitatedWith);
	}

	@Override
	protected ArrayList<BaseSearchItem> doInBackground(Void... v) {
		ArrayList<BaseSearchItem> items = new ArrayList<BaseSearchItem>();
		try {
			SettingsHelper examplesHelper = new SettingsHelper(searchActivity, "examples");
			ArrayList<String> examples = examplesHelper.getAll();
			// The built-in resource examples are used only when nothing is stored, so stored
			// examples replace them entirely rather than adding to them.
			if (examples.size() == 0) {
				Collections.addAll(examples, searchActivity.getResources().getStringArray(R.array.lamesearch_examples));
			}

			items.ensureCapacity(examples.size());
			for (String example : examples) {
				items.add(new ExampleSearchItem(example));
			}
		} catch (Throwable ex) {
			// Any failure is logged and the items built so far are returned, which may be an empty
			// list.
			Utils.e(ex);
		}
		return items;
	}
}
