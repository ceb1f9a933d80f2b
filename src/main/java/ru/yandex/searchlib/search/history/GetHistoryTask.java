/*
 * Works in two phases. First it moves entries kept under SettingsHelper "history" into the search
 * manager's history and clears the old storage once something has moved. Then it reads
 * HistoryRecords through PreferencesManagerFlavor and rebuilds each item from its JSON with
 * Jackson, using the class name stored in the record. Each item is marked as coming from history,
 * published as progress and collected. Each phase and each record catches its own errors, so one
 * failure does not stop the rest.
 */
package ru.yandex.searchlib.search.history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import ru.yandex.searchlib.PreferencesManager;
import ru.yandex.searchlib.PreferencesManagerFlavor;
import ru.yandex.searchlib.SettingsHelper;
import ru.yandex.searchlib.Utils;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.SuggestSearchItem;
import ru.yandex.searchlib.json.JacksonParser;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;
import ru.yandex.searchlib.search.HistoryRecord;

public class GetHistoryTask extends BaseSearchTask {
    public static final String NEW_HISTORY_PACKAGE = "ru.yandex.searchlib";
    public static final String OLD_HISTORY_PACKAGE = "ru.yandex.searchplugin";

    public GetHistoryTask(BaseSearchActivity searchActivity,
                          BaseSearchProvider searchProvider, String queryIninitatedWith) {
        super(searchActivity, searchProvider, queryIninitatedWith);
    }

    @Override
    protected ArrayList<BaseSearchItem> doInBackground(Void... v) {

        // Migrate old history stored via SettingsHelper into the search manager's history

        try {
            SettingsHelper historyHelper = new SettingsHelper(searchActivity, "history");
            ArrayList<BaseSearchItem> historyList = new ArrayList<BaseSearchItem>();
            HashMap<String, String> historyMap = new HashMap<String, String>();

            // The old store is inverted so that its values become sortable keys and its keys,
            // which are parsed as JSON arrays below, become values. If two entries share the same
            // value, only one of them survives the inversion.
            HashMap<String, String> historyMapVK = historyHelper.getAllMap();

            // making keys as values  & vice versa
            for (Map.Entry<String, String> entry : historyMapVK.entrySet()) {
                historyMap.put(entry.getValue(), entry.getKey());
            }

            ArrayList<String> keysList = new ArrayList<String>(historyMap.keySet());
            // After a descending sort the loop walks from the end, so entries are processed in
            // ascending string order. For example, values "1", "3", "2" sort to ["3", "2", "1"],
            // and index 2 down to 0 visits "1", "2", "3". Because the comparison is on strings,
            // "10" comes before "9".
            Collections.sort(keysList, Collections.reverseOrder());

            for (int index = keysList.size() - 1; index >= 0; index--) {

                String key = keysList.get(index);

                try {
                    JSONArray array = new JSONArray(historyMap.get(key));
                    // A 3-element array whose first element is "nav" becomes a navigation item
                    // built from a description and a link. A 3-element array with any other first
                    // element is skipped. Any other length uses element 0 as the query text, and
                    // an empty array throws JSONException, which is logged and the entry is
                    // skipped.
                    if (array.length() == 3) {
                        if (array.getString(0).equals("nav")) {
                            String descr = array.getString(1);
                            String link = array.getString(2);
                            historyList.add(new SuggestSearchItem(descr, link));
                        }
                    } else {
                        historyList.add(new SuggestSearchItem(array.getString(0), false));
                    }
                } catch (JSONException e) {
                    Utils.e(e);
                }
            }

            for (BaseSearchItem item : historyList) {
                searchProvider.searchManager.storeToHistory(item, false, true);
            }

            // clearing obsolete history list
            if (historyList.size() > 0) {
                historyHelper.clear();
                searchProvider.searchManager.invalidateHistory();
            }
        } catch (Exception ex) {
            Utils.e(ex);
        }

        ArrayList<BaseSearchItem> items = new ArrayList<BaseSearchItem>();
        try {
            PreferencesManager preferencesManager = PreferencesManager.getPreferencesManager(searchActivity);
            ArrayList<HistoryRecord> historyList = PreferencesManagerFlavor.getHistory(preferencesManager);

            for (HistoryRecord record : historyList) {
                // Class names recorded under the old package prefix are rewritten to the new one
                // so that Class.forName can resolve them.
                String className = record.getClassName().replace(OLD_HISTORY_PACKAGE, NEW_HISTORY_PACKAGE);
                try {
                    // If a record's class cannot be found or its JSON does not parse, the record
                    // is logged and skipped while the remaining records are still processed.
                    BaseSearchItem item = (BaseSearchItem) JacksonParser.get().parse(record.getJson(), Class.forName(className));
                    item.setFromHistory(true);
                    item.setHistoryDate(record.getDate());
                    item.afterCreatedFromJSON();

                    // Each item is published as soon as it is built, so listeners see history
                    // items one by one before the full list is returned.
                    publishProgress(new SearchItemResult(item, queryIninitatedWith));
                    items.add(item);
                } catch (Exception e) {
                    Utils.e(e);
                }
            }
        } catch (Exception e) {
            Utils.e(e);
        }

        return items;
    }
}
