/*
 * Integer codes named after screens, intents and helpers, all public constants with no other
 * members. Each constant holds a distinct value from 0 to 21, so no two names share a code.
 */
package com.brimevo.browser.utils;

public class ActivityResult {
    public static final int TabMenuActivity = 0;
    public static final int SuggestActivity = 1;
    /**
     * No constant uses 2, so the values are not a contiguous run; a new constant needs a value
     * that no existing name uses so it stays distinct.
     */
    public static final int SelectFavoriteGroupActivity = 3;
    public static final int NewFavoriteGroupActivity = 4;
    public static final int NewFavoriteActivity = 5;
    public static final int CarouselActivity = 6;
    public static final int TabloEditorActivity = 7;
    public static final int SettingsActivity = 8;
    public static final int FileChooserIntent = 9;
    public static final int CreateAccountIntent = 10;
    public static final int SelectPathActivity = 11;
    public static final int SelectFileActivity = 12;
    public static final int AddTorrentActivity = 13;
    public static final int VkActivity = 14;
    public static final int VkGuideActivity = 15;
    public static final int SearchGuideActivity = 16;
    public static final int TorrentSearchActivity = 17;
    public static final int TorrentSearchResultActivity = 18;
    public static final int LoadImageIntent = 19;
    public static final int PermissionHelper = 20;
    public static final int PrivacyActivity = 21;
}
