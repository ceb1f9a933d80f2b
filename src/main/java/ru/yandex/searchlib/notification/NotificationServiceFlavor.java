/*
 * Builds the intent a notification uses to open MainActivity: a fixed notification URI, a true
 * "notification" extra, and the parameters that clidIntentParameters writes into it.
 * Rival-application checks are always off here.
 */
package ru.yandex.searchlib.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import ru.yandex.searchlib.LibraryConfiguration;
import ru.yandex.searchlib.lamesearch.MainActivity;

class NotificationServiceFlavor {

    static Intent createMainActivityIntent(@NonNull final Context context,
            final boolean isAskForTurnOff,
            @NonNull final LibraryConfiguration.ClidIntentParameters clidIntentParameters) {
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        mainActivityIntent.setData(Uri.parse("searchPlugin://notification"));
        mainActivityIntent.putExtra("notification", true);
        clidIntentParameters.fillIntent(mainActivityIntent);
        return mainActivityIntent;
    }

    /**
     * Always false, so callers never run rival-application checks.
     */
    public static boolean shouldCheckOnRivalApplications() {
        return false;
    }
}
