/*
 * Holder for a row inflated from item_torrent_search_dummy; it keeps no views or data and has no
 * bind step.
 */
package com.brimevo.browser.torrent_search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevo.browser.R;

public class TorrentSearchDummyViewHolder extends RecyclerView.ViewHolder {

    public static TorrentSearchDummyViewHolder create(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_torrent_search_dummy, parent, false);
        return new TorrentSearchDummyViewHolder(itemView);
    }

    /**
     * Private, so instances only come from create with the parent's context.
     */
    private TorrentSearchDummyViewHolder(View itemView) {
        super(itemView);
    }
}
