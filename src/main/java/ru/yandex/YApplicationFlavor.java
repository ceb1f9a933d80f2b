package ru.yandex;

import android.content.Context;

import ru.yandex.common.util.Utils;
import ru.yandex.searchlib.lamesearch.MainSearchManager;
import ru.yandex.searchlib.search.applications.ApplicationsSearchProvider;
import ru.yandex.searchlib.search.browser.BrowserSearchProvider;
import ru.yandex.searchlib.search.contacts.ContactsSearchProvider;
import ru.yandex.searchlib.search.sms.SmsSearchProvider;
import ru.yandex.searchlib.search.suggest.SuggestionsSearchProvider;

/**
 * Per flavor part of the application setup.
 */
public class YApplicationFlavor {

    /**
     * This flavor is built as library
     */
    public static final boolean LIBRARY_MODE = true;

    /**
     * Register search providers, depending on granted permissions
     */
    public static void onCreatePart(final Context sContext) {
        // Add suggestions search provider
        MainSearchManager.addProvider(SuggestionsSearchProvider.class);

        // Add bookmark\history search provider if permission is granted
        if (Utils.checkPermission(sContext, "com.android.browser.permission.READ_HISTORY_BOOKMARKS")) {
            // Each permission is checked only when this method runs. A permission granted later
            // adds its provider only if onCreatePart runs again.
            MainSearchManager.addProvider(BrowserSearchProvider.class);
        }

        // Add other search providers
        MainSearchManager.addProvider(ApplicationsSearchProvider.class);
        // The suggestions and applications providers are always added. Contacts search depends on
        // READ_CONTACTS.
        if (Utils.checkPermission(sContext, "android.permission.READ_CONTACTS")) {
            MainSearchManager.addProvider(ContactsSearchProvider.class);
        }
        // SMS search is added only with READ_SMS. Providers are registered in the order of these
        // calls.
        if (Utils.checkPermission(sContext, "android.permission.READ_SMS")) {
            MainSearchManager.addProvider(SmsSearchProvider.class);
        }
    }

}
