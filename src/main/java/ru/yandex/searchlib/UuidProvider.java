/*
 * Deprecated wrapper that hands back the UUID held by a StartupHelper, forwarding each getUuid
 * call to it; the result may be null.
 */
package ru.yandex.searchlib;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.yandex.searchlib.startup.StartupHelper;

@Deprecated
public class UuidProvider {
    @NonNull
    private final StartupHelper mStartupHelper;

    public UuidProvider(@NonNull StartupHelper startupHelper) {
        mStartupHelper = startupHelper;
    }

    @Nullable
    public String getUuid() {
        return mStartupHelper.getUuid();
    }
}
