/*
 * Static header row shown above the site list for item type 1; it only inflates
 * item_popup_block_text and binds nothing.
 */
package com.brimevo.browser.popup_block;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevo.browser.R;

public class PopupBlockerTextViewHolder extends RecyclerView.ViewHolder {

    public static PopupBlockerTextViewHolder create(ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_block_text, parent, false);
        return new PopupBlockerTextViewHolder(root);
    }

    private PopupBlockerTextViewHolder(View itemView) {
        super(itemView);
    }
}
