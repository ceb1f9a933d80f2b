/*
 * Shows at most four group models as rows with a rounded photo and a name, and each row opens the
 * group's page when tapped. setData keeps the given list and notifies the adapter, and the
 * CustomAdapter base then calls onInflate for new rows and onBindViewHolder for each position.
 */
package com.brimevo.browser.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.model.VkGroupModel;
import com.brimevo.browser.utils.ImageLoader;
import com.calvotor.common_lib.adapter.CustomAdapter;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.view.RoundedImageView;

import java.util.ArrayList;

public class VkGroupsAdapter extends CustomAdapter<VkGroupsAdapter.ViewHolder> {
    private ArrayList<VkGroupModel> mModels;

    @Override
    protected ViewHolder onCreateViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected View onInflate(final VkGroupsAdapter.ViewHolder holder, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vk_group, parent, false);
        holder.view = view;
        holder.imageView = view.findViewById(R.id.image_view);
        holder.textView = view.findViewById(R.id.text_view);
        // The listener is attached once per inflated view and reads the model from the view's tag,
        // so a recycled row opens whichever group was bound to it last; the URL is the site root
        // plus the group's screen name.
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                BrimevoApplication.openUrl("http://vk.com/" + ((VkGroupModel)view.getTag()).getScreenName());
            }
        });
        return view;
    }

    @Override
    protected void onBindViewHolder(final ViewHolder holder, int viewType, int position) {
        final VkGroupModel model = mModels.get(position);
        // The tag is set before the photo load starts, because the load callback compares the tag
        // with this model.
        holder.view.setTag(model);
        holder.textView.setText(model.getName());
        // The image view is reset to the placeholder first; a null bitmap or a load for a row since rebound leaves it as it is.
        holder.imageView.setImageResource(R.drawable.vk_block_logo);
        ImageLoader.loadBitmap(model.getPhoto(), new ImageLoader.OnGetBitmapListener() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                if (bitmap != null && holder.view.getTag() == model) {
                    holder.imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public int getCount() {
        if (mModels == null) {
            return 0;
        } else {
            // Caps the list at four rows: seven models show four rows, and two models show two.
            return Math.min(4, mModels.size());
        }
    }

    @Override
    public Object getItem(int i) {
        return mModels.get(i);
    }

    class ViewHolder {
        private View view;
        private RoundedImageView imageView;
        private TextView textView;
    }

    public void setData(ArrayList<VkGroupModel> models) {
        mModels = models;
        notifyDataSetChanged();
    }
}
