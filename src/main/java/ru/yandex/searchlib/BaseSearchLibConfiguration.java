/*
 * Holds the fixed settings of the search library: the process-check flag, JSON adapter factory,
 * network executor provider, UI config and optional splash config. The settings are set once in
 * the constructor and read back through getters. Getters without public access can be reached only
 * from inside this package. BaseBuilder collects the values through chained setters. Its build()
 * supplies a default network executor provider when none was set and then calls the subclass's
 * createConfiguration(), which creates the concrete configuration.
 */
package ru.yandex.searchlib;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.yandex.searchlib.json.JsonAdapterFactory;
import ru.yandex.searchlib.network.NetworkExecutorProvider;

public abstract class BaseSearchLibConfiguration {

    @NonNull
    private final NetworkExecutorProvider mNetworkExecutorProvider;

    @NonNull
    private final UiConfig mUiConfig;

    @Nullable
    private final SplashConfig mSplashConfig;

    @NonNull
    private final JsonAdapterFactory mJsonAdapterFactory;

    private final boolean mCheckProcess;

    protected BaseSearchLibConfiguration(boolean checkProcess,
                                         @NonNull JsonAdapterFactory jsonAdapterFactory,
                                         @NonNull NetworkExecutorProvider networkExecutorProvider,
                                         @NonNull UiConfig uiConfig,
                                         @Nullable SplashConfig splashConfig) {
        mCheckProcess = checkProcess;
        mJsonAdapterFactory = jsonAdapterFactory;
        mNetworkExecutorProvider = networkExecutorProvider;
        mUiConfig = uiConfig;
        mSplashConfig = splashConfig;
    }

    /**
     * Defaults to true, because BaseBuilder initialises mCheckProcess to true.
     */
    boolean shouldCheckProcess() {
        return mCheckProcess;
    }

    @NonNull
    JsonAdapterFactory getJsonAdapterFactory() {
        return mJsonAdapterFactory;
    }

    @NonNull
    NetworkExecutorProvider getNetworkExecutorProvider() {
        return mNetworkExecutorProvider;
    }

    @NonNull
    UiConfig getUiConfig() {
        return mUiConfig;
    }

    /**
     * Implement if need separate launch intent.
     *
     * @return configuration for separate launch intent, or null by default
     */
    @Nullable
    public LaunchIntentConfig getLaunchIntentConfig() {
        return null;
    }

    /**
     * Config for splash screen.
     * @return config, or null if none was set
     */
    @Nullable
    public SplashConfig getSplashConfig() {
        return mSplashConfig;
    }

    /**
     * B is the concrete builder type, so the chained setters return the subclass and calls can
     * continue on it. C is the configuration type that build() returns.
     */
    public abstract static class BaseBuilder<B extends BaseBuilder, C extends BaseSearchLibConfiguration> {

        @Nullable
        protected NetworkExecutorProvider mNetworkExecutorProvider;

        @Nullable
        protected UiConfig mUiConfig;

        @Nullable
        protected SplashConfig mSplashConfig;

        @Nullable
        protected JsonAdapterFactory mJsonAdapterFactory;

        protected boolean mCheckProcess = true;

        protected BaseBuilder() {
        }

        /**
         * Sets whether the current process should be checked
         */
        @NonNull
        public B checkProcess(boolean checkProcess) {
            mCheckProcess = checkProcess;
            // Unchecked cast to B, which holds only when the subclass passes its own type as B.
            return (B) this;
        }

        @NonNull
        public B networkExecutorProvider(@NonNull NetworkExecutorProvider networkExecutorProvider) {
            mNetworkExecutorProvider = networkExecutorProvider;
            return (B) this;
        }

        @NonNull
        public B splashConfig(@NonNull SplashConfig splashConfig) {
            mSplashConfig = splashConfig;
            return (B) this;
        }

        @NonNull
        public C build() {
            // When networkExecutorProvider() was never called, a new default
            // NetworkExecutorProvider is used. build() fills no other field this way.
            if (mNetworkExecutorProvider == null) {
                mNetworkExecutorProvider = new NetworkExecutorProvider();
            }
            return createConfiguration();
        }

        /**
         * Protected, so only subclasses can set or expose this value.
         */
        @NonNull
        protected B jsonAdapterFactory(@NonNull JsonAdapterFactory jsonAdapterFactory) {
            mJsonAdapterFactory = jsonAdapterFactory;
            return (B) this;
        }

        @NonNull
        protected B uiConfig(@NonNull UiConfig uiConfig) {
            mUiConfig = uiConfig;
            return (B) this;
        }

        @NonNull
        protected abstract C createConfiguration();
    }
}
