/*
 * Lets an implementation add its own values to a given non-null Intent.
 */
package ru.yandex.searchlib;

import android.content.Intent;
import android.support.annotation.NonNull;

public interface ClidIntentParameters {
    void fillIntent(@NonNull Intent intent);
}
