/*
 * Fills each picker row from an Option: its icon, its name and the text of its type description
 * resource go into views of the layout given at construction. A row whose name exactly matches the
 * highlight name is tinted. Recycled views are used as they come, so every one of these fields is
 * set again on each call.
 */
package com.obsatec.android.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevo.browser.R;

import java.util.List;

/**
 * Rows of the pickers: icon, name and type. The row whose name equals highlightName gets a tinted
 * background.
 */
public class FileArrayAdapter extends ArrayAdapter<Option> {
    /**
     * Also passed to the superclass; getView inflates it itself whenever no recycled view is
     * offered.
     */
    private int mLayoutId;
    /**
     * May be null, and then no row is tinted; the match is exact and case-sensitive, so
     * "A.torrent" does not highlight "a.torrent".
     */
    private String mHighlightName;

    public FileArrayAdapter(Context context, int layoutId, List<Option> objects, String highlightName) {
        super(context, layoutId, objects);
        mLayoutId = layoutId;
        mHighlightName = highlightName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
        }
        Option option = getItem(position);
        ((ImageView) convertView.findViewById(R.id.ivFileIcon)).setImageResource(option.getIconId());
        ((TextView) convertView.findViewById(R.id.tvFileName)).setText(option.getName());
        ((TextView) convertView.findViewById(R.id.tvFileDescription)).setText(option.getFileTypeDescriptionId());
        // Setting 0 removes the background, which a recycled view needs when it last showed the
        // highlighted row and now shows another.
        convertView.setBackgroundResource(mHighlightName != null && mHighlightName.equals(option.getName()) ? R.color.torrent_file_highlight : 0);
        return convertView;
    }
}
