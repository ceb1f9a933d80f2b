package com.brimevo.browser;

import com.calvotor.common_lib.adapter.RecyclerViewAdapter;

/**
 * The app's name for the common RecyclerView adapter base.
 */
public abstract class AppAdapter extends RecyclerViewAdapter {
}
