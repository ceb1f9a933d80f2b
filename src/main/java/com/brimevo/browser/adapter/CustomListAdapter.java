package com.brimevo.browser.adapter;

import android.widget.BaseAdapter;

/**
 * Common base of the app's list adapters; the subclasses implement the BaseAdapter methods.
 */
public abstract class CustomListAdapter extends BaseAdapter {
}
