/*
 * Builds the list for the popup-blocker settings screen. setData rebuilds mDatas with the
 * option-row marker 0 first. When the blocker is enabled and stored sites exist, it then adds the
 * header marker 1 and every visible PopupBlockModel. getItemType returns the Integer marker itself
 * and -1 for a model, and createHolder maps 0, 1 and anything else to the option, header and
 * site-row holders. Both row listeners call setData again, so toggling the switch or deleting a
 * site rebuilds the whole list.
 */
package com.brimevo.browser.popup_block;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevo.browser.AppAdapter;
import com.brimevo.browser.model.PopupBlockModel;

import java.util.ArrayList;

public class PopupBlockAdapter extends AppAdapter {

    private PopupBlockerItemViewHolder.OnChangeListener mOnChangeListener = new PopupBlockerItemViewHolder.OnChangeListener() {
        @Override
        public void onChange(Context context) {
            setData(context);
        }
    };
    private PopupBlockOptionViewHolder.OnChangeListener mOptionOnChangeListener = new PopupBlockOptionViewHolder.OnChangeListener() {
        @Override
        public void onChange(Context context) {
            setData(context);
        }
    };

    public void setData(Context context) {
        mDatas = new ArrayList<>();
        mDatas.add(0);

        ArrayList<PopupBlockModel> list = PopupBlockModel.getAllVisible(context);
        // With the blocker on and two saved sites the list is [0, 1, siteA, siteB]. With the
        // blocker off it is just [0], even when sites exist.
        if (list != null && list.size() > 0 && PopupBlockSettingsActivity.isEnabled(context)) {
            mDatas.add(1);
            mDatas.addAll(list);
        }

        notifyDataSetChangedSafety();
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder result;
        switch (type) {
            case 0:
                result = PopupBlockOptionViewHolder.create(parent, mOptionOnChangeListener);
                break;
            case 1:
                result = PopupBlockerTextViewHolder.create(parent);
                break;
            default:
                result = PopupBlockerItemViewHolder.create(parent, mOnChangeListener);
        }

        return result;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        // The header holder has nothing to bind, so it matches neither branch.
        if (holder instanceof PopupBlockOptionViewHolder) {
            ((PopupBlockOptionViewHolder) holder).bind();
        } else if (holder instanceof PopupBlockerItemViewHolder) {
            ((PopupBlockerItemViewHolder) holder).bind((PopupBlockModel) mDatas.get(position));
        }
    }

    /**
     * Nothing is kept in the bundle; the list is rebuilt from storage by setData.
     */
    @Override
    public void loadFromBundle(Context context, Bundle savedInstanceState) {

    }

    @Override
    public void saveToBundle(Context context, Bundle outState) {

    }

    @Override
    public int getItemType(int position) {
        // -1 marks a model row and reaches the default branch of createHolder.
        int result = -1;

        Object o = mDatas.get(position);

        if (o instanceof Integer) {
            result = (Integer) o;
        }

        return result;
    }
}
