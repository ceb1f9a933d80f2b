package com.brimevo.browser.utils

/**
 * Application settings.
 */
object AppSettings {
    /**
     * Indicates whether SyncLib is enabled.
     */
    @JvmStatic
    val isSyncLibEnabled: Boolean = false
}
