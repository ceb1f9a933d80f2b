/*
 * Shows the on/off switch row for the popup blocker. The switch's checked-change listener saves
 * the preference through PopupBlockSettingsActivity.setEnabled, updates the state label, and then
 * calls the adapter's OnChangeListener, which rebuilds the list. bind reads the stored preference
 * and sets the switch and the label from it.
 */
package com.brimevo.browser.popup_block;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevo.browser.R;
import com.calvotor.common_lib.listener.OnSingleClickListener;

public class PopupBlockOptionViewHolder extends RecyclerView.ViewHolder {

    private TextView mTextView;
    private TextView mStateTextView;
    private Switch mSwitch;
    private OnChangeListener mChangeListener;

    /**
     * Implemented by the adapter to rebuild its rows after the setting changes.
     */
    public interface OnChangeListener {
        void onChange(Context context);
    }

    public static PopupBlockOptionViewHolder create(ViewGroup parent, OnChangeListener listener) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_block_option, parent, false);
        return new PopupBlockOptionViewHolder(root, listener);
    }

    private PopupBlockOptionViewHolder(final View itemView, OnChangeListener listener) {
        super(itemView);
        mChangeListener = listener;
        mTextView = itemView.findViewById(R.id.text_view);
        mStateTextView = itemView.findViewById(R.id.text_view2);
        // The views are looked up once here and reused across bind calls.
        mSwitch = itemView.findViewById(R.id.switcher);

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved before onChange because the resulting setData reads
                // isEnabled to decide whether to show the site list.
                PopupBlockSettingsActivity.setEnabled(buttonView.getContext(), isChecked);
                mStateTextView.setText(isChecked ? R.string.popup_blocker_on : R.string.popup_blocker_off);

                // The listener may be null, in which case only the preference and the label
                // change.
                if (mChangeListener != null) {
                    mChangeListener.onChange(itemView.getContext());
                }
            }
        });

        // Tapping outside the switch flips the switch, which saves the preference, updates the label
        // and rebuilds the list through the checked-change listener.
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mSwitch.toggle();
            }
        });

    }

    public void bind() {
        Context context = mTextView.getContext();
        // The checked-change listener stays attached. If the stored value differs from the
        // switch's current state, this call also saves the preference again and triggers onChange.
        mSwitch.setChecked(PopupBlockSettingsActivity.isEnabled(context));
        mStateTextView.setText(PopupBlockSettingsActivity.isEnabled(context) ? R.string.popup_blocker_on : R.string.popup_blocker_off);
    }
}
