/*
 * Keeps search history as a single JSON array string under one global preference key. Each method
 * reads the whole array through JacksonParser and, when it changes anything, writes the whole list
 * back. addToHistory moves a matching entry to the front and caps the list at
 * Config.HISTORY_COUNT. removeFromHistory drops a record by its date, and clearHistory writes
 * null. None of these read-modify-write steps take a lock.
 */
package ru.yandex.searchlib;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.json.JacksonParser;
import ru.yandex.searchlib.search.HistoryRecord;

public class PreferencesManagerFlavor {

    /**
     * Reuses the legacy "history" key, so history written under that key is read back here.
     */
    private static final String GLOBAL_HISTORY_PREFERENCE_NAME = Config.LEGACY_SETTINGS_SEARCH_HISTORY;

    public static ArrayList<HistoryRecord> getHistory(PreferencesManager object) {

        TypeReference<ArrayList<HistoryRecord>> type =
                new TypeReference<ArrayList<HistoryRecord>>() {};
        String currentJson = object.getGlobalString(GLOBAL_HISTORY_PREFERENCE_NAME);

        ArrayList<HistoryRecord> currentRecords;
        // A missing preference counts as an empty history rather than an error.
        if (currentJson != null) {
           currentRecords = JacksonParser.get().parse(currentJson, type);
        } else {
            currentRecords = new ArrayList<HistoryRecord>(0);
        }

        return currentRecords;
    }

    public static void clearHistory(PreferencesManager object) {
        object.setGlobalString(GLOBAL_HISTORY_PREFERENCE_NAME,  null);
    }

    public static void addToHistory(PreferencesManager object, BaseSearchItem item) {
        // The item turns itself into the record that gets stored, holding a class name, JSON and a
        // date.
        HistoryRecord record = item.prepareForHistory();

        TypeReference<ArrayList<HistoryRecord>> type =
                new TypeReference<ArrayList<HistoryRecord>>() {};
        String currentJson = object.getGlobalString(GLOBAL_HISTORY_PREFERENCE_NAME);

        ArrayList<HistoryRecord> currentRecords;
        if (currentJson != null) {
            currentRecords = JacksonParser.get().parse(currentJson, type);
        } else {
            currentRecords = new ArrayList<HistoryRecord>(1);
        }

        HistoryRecord itemToDelete = null;
        for (HistoryRecord r: currentRecords) {
            // A duplicate has the same class name and JSON that matches when case is ignored. Only
            // the first such record is removed.
            if (r.getClassName().equals(record.getClassName()) &&
                    r.getJson().toLowerCase().equals(record.getJson().toLowerCase())) {
                itemToDelete = r;
                break;
            }
        }

        if (itemToDelete != null) {
            currentRecords.remove(itemToDelete);
        }
        // Inserting at index 0 keeps the newest search first.
        currentRecords.add(0, record);

        if (currentRecords.size() > Config.HISTORY_COUNT) {
            // Trims from the tail. For example, with 17 entries, i=17 removes index 16 and i=16
            // removes index 15, which leaves 15.
            for (int i = currentRecords.size(); i > Config.HISTORY_COUNT; --i) {
                currentRecords.remove(i - 1);
            }
        }

        object.setGlobalString(GLOBAL_HISTORY_PREFERENCE_NAME, JacksonParser.get().write(currentRecords, type));
    }

    public static void removeFromHistory(PreferencesManager object, BaseSearchItem item) {
        TypeReference<ArrayList<HistoryRecord>> type =
                new TypeReference<ArrayList<HistoryRecord>>() { };
        String currentJson = object.getGlobalString(GLOBAL_HISTORY_PREFERENCE_NAME);

        ArrayList<HistoryRecord> currentRecords;
        if (currentJson != null) {
            currentRecords = JacksonParser.get().parse(currentJson, type);
        } else {
            currentRecords = new ArrayList<HistoryRecord>(1);
        }

        HistoryRecord itemToDelete = null;
        for (HistoryRecord r: currentRecords) {
            // Records are matched only by date equality with the item's history date, and only the
            // first match is dropped.
            if (r.getDate().equals(item.getHistoryDate())) {
                itemToDelete = r;
                break;
            }
        }
        
        if (itemToDelete != null) {
            currentRecords.remove(itemToDelete);
        }

        // The list is written back even when nothing matched. When there was no stored history,
        // this stores an empty array instead of null.
        object.setGlobalString(GLOBAL_HISTORY_PREFERENCE_NAME, JacksonParser.get().write(currentRecords, type));

    }
}
