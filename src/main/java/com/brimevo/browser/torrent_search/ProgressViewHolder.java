/*
 * Row holder for a recycler list that shows an indeterminate progress spinner, inflated from
 * item_progress and tinted with the accent color once, when the holder is built.
 */
package com.brimevo.browser.torrent_search;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevo.browser.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {

    public static ProgressViewHolder create(ViewGroup parent) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params but
        // leaves attaching it to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
        return new ProgressViewHolder(itemView);
    }

    private ProgressViewHolder(View itemView) {
        super(itemView);

        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        final int color = ContextCompat.getColor(progressBar.getContext(), R.color.color_accent);
        // SRC_IN keeps the spinner drawable's shape and alpha but replaces its colors with the
        // accent color.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
