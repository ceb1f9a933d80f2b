/*
 * Holder for a spacer row inflated from item_space; it shows no data and has no bind step, so
 * inflation is all it does.
 */
package com.brimevo.browser.torrent_search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevo.browser.R;

public class SpaceViewHolder extends RecyclerView.ViewHolder {

    public static SpaceViewHolder create(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_space, parent, false);
        return new SpaceViewHolder(itemView);
    }

    /**
     * Private, so rows are only made through create.
     */
    private SpaceViewHolder(View itemView) {
        super(itemView);
    }
}
