/*
 * Lists a torrent's files as checkboxes with their sizes, under a header that sums up selected
 * versus total file count and size. Ticking a box writes isSelected straight into that
 * TorrentFile, then refreshes the list and header and calls the OnChangeSelectedListener so the
 * owner can react to the new selection. Info and listener may come through newInstance before the
 * views exist or later through setTorrentInfo, and update() does nothing until onCreateView has
 * found the header view. The adapter holds no copy of the data and reads mTorrentInfo on every
 * call.
 */
package com.obsatec.android.dialogs;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatec.android.service.TorrentFile;
import com.obsatec.android.service.TorrentInfo;
import com.obsatec.android.utils.TorrentUtils;
import com.brimevo.browser.R;

public class AddTorrentFilesFragment extends Fragment {
    private TorrentInfo mTorrentInfo;
    private ListView mListView;
    private FilesListAdapter mAdapter;
    private TextView mTopTextView;

    private OnChangeSelectedListener mListener;

    public static Fragment newInstance(TorrentInfo torrentInfo, OnChangeSelectedListener listener) {
        AddTorrentFilesFragment instance = new AddTorrentFilesFragment();
        instance.mTorrentInfo = torrentInfo;
        instance.mListener = listener;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_add_torrent_next_files, container, false);
        mTopTextView = (TextView) rootView.findViewById(R.id.top_text_view);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is filled first; the adapter is attached here because the ListView is only
        // found in onCreateView.
        update();
        mAdapter = new FilesListAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Replaces both the info and the listener, but only the header is recomputed here.
     */
    public void setTorrentInfo(TorrentInfo torrentInfo, OnChangeSelectedListener listener) {
        mTorrentInfo = torrentInfo;
        mListener = listener;
        update();
    }

    private void update() {
        if (mTopTextView != null) {
            if (mTorrentInfo == null) {
                mTopTextView.setText("...");
            } else {
                // Runs on every refresh, including right after a checkbox changes a file's
                // isSelected, and before the counts and sizes below are read.
                mTorrentInfo.updateFilesInfo();
                // Four placeholders: with 2 of 5 files selected, "|1" is "2", "|2" is "5", and
                // "|3" and "|4" are the formatted selected and total sizes.
                mTopTextView.setText(getString(R.string.torrent_dialog_files_info)
                        .replace("|1", Integer.toString(mTorrentInfo.selectedFilesCount))
                        .replace("|2", Integer.toString(mTorrentInfo.totalFilesCount))
                        .replace("|3", TorrentUtils.calculateSize(getActivity(), mTorrentInfo.selectedSize))
                        .replace("|4", TorrentUtils.calculateSize(getActivity(), mTorrentInfo.totalSize)));
            }
        }
    }

    private class FilesListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero rows while there is no info or no file list, so getView is never asked for a
            // row then.
            return mTorrentInfo == null || mTorrentInfo.files == null ? 0 : mTorrentInfo.files.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the file; rows read their TorrentFile from
            // mTorrentInfo.files directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dialog_add_torrent_next_files_list_item, null);

                holder = new ViewHolder();
                holder.size = (TextView) convertView.findViewById(R.id.tvFileSize);
                holder.fileName = (CheckBox) convertView.findViewById(R.id.chbFileName);
                // The listener is attached once per new row view, and row views are recycled, so
                // the file is taken from the checkbox tag at click time rather than captured here;
                // a reused row acts on the file it currently shows.
                holder.fileName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v;
                        TorrentFile torrentFile = (TorrentFile) checkBox.getTag();
                        // The click has already toggled the checkbox when onClick runs, so
                        // isChecked is the new state.
                        torrentFile.isSelected = checkBox.isChecked();
                        if ((checkBox.isChecked())) {
                            checkBox.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_idle));
                        } else {
                            checkBox.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_disabled));
                        }

                        // Redrawing the rows lets getView recolor the size label too, which this
                        // handler does not touch.
                        mAdapter.notifyDataSetChanged();
                        update();
                        // Called last, after the file's flag and the header are already updated.
                        mListener.onChange();
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TorrentFile torrentFile = mTorrentInfo.files.get(position);
            holder.size.setText(TorrentUtils.calculateSize(getActivity(), torrentFile.size));
            holder.fileName.setText(torrentFile.name);
            holder.fileName.setChecked(torrentFile.isSelected);
            // Re-tagged on every bind so the click handler always finds the file this row now
            // shows.
            holder.fileName.setTag(torrentFile);
            // Both labels are recolored on every bind because a recycled view keeps the colors of
            // the row it showed before.
            if (torrentFile.isSelected){
                holder.size.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_idle));
                holder.fileName.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_idle));
            }else{
                holder.size.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_disabled));
                holder.fileName.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_disabled));
            }

            return convertView;
        }

        private class ViewHolder {
            TextView size;
            CheckBox fileName;
        }
    }

    /**
     * Called after each checkbox click, once the file's selection and the header have been
     * updated.
     */
    public interface OnChangeSelectedListener {
        void onChange();
    }
}
