/*
 * Declares an empty public class with no fields or methods.
 */
package com.brimevo.browser.WebView;

public class PopupMenuUtils {
}
