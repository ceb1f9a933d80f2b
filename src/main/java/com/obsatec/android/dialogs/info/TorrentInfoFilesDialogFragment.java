/*
 * Lists the files of one torrent with their progress and lets the user include or exclude each
 * file from downloading. The container is looked up by the name in the arguments and wrapped in an
 * adapter. While the fragment is resumed, a handler redraws the list every second so the progress
 * figures stay current. Ticking a file's checkbox flips its priority between zero and one in the
 * container's priority array and sends the whole array to the torrent library at once.
 */
package com.obsatec.android.dialogs.info;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.obsatec.android.utils.TorrentUtils;
import com.brimevo.browser.R;

public  class TorrentInfoFilesDialogFragment extends Fragment {

    /**
     * Argument key holding the content name; newInstance writes it and onViewCreated reads it.
     */
    public final static String TORRENT_CONTENT_NAME_KEY = "torrent_content_name_key";
    /**
     * Milliseconds between list redraws while the fragment is resumed.
     */
    private static final int mRefreshListTime = 1000;

    private FilesListAdapter mAdapter;
    private Handler mHandler;
    private Runnable mRunnable;

    private ListView listView;

    public static Fragment newInstance(String ContentName) {
        TorrentInfoFilesDialogFragment f = new TorrentInfoFilesDialogFragment();
        Bundle b = new Bundle();
        b.putString(TORRENT_CONTENT_NAME_KEY, ContentName);
        f.setArguments(b);
        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_torrent_info_files, container, false);
        listView = (ListView) view.findViewById(R.id.listViewSearchResults);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String torrentContentName = getArguments().getString(TORRENT_CONTENT_NAME_KEY);
        MediaGetTorrentContainer torrentContainer = BrimevoDownloadService.getTorrentContainer(torrentContentName);
        // No adapter is set when the service has no container for this name; the redraw runnable
        // then skips notifying because mAdapter stays null.
        if (torrentContainer != null) {
            mAdapter = new FilesListAdapter(torrentContainer);
            listView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending redraw so the list is not refreshed while paused; onResume starts a
        // fresh loop.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler and runnable are recreated on every resume, and the first redraw is posted
        // at once rather than after a delay.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mHandler.postDelayed(this, mRefreshListTime);
            }
        };
        mHandler.post(mRunnable);
    }

    /**
     * Row data comes from arrays in the container indexed by file position. The count follows
     * filesPrioritys, and the names, total sizes and downloaded sizes are read at the same index.
     */
    private class FilesListAdapter extends BaseAdapter {

        private MediaGetTorrentContainer torrentContainer;
        public FilesListAdapter(MediaGetTorrentContainer mgtc) {
            torrentContainer = mgtc;
        }

        @Override
        public int getCount() {
            return torrentContainer != null && torrentContainer.filesPrioritys != null ? torrentContainer.filesPrioritys.length : 0;
        }

        @Override
        public Object getItem(int i) {
            // Items are identified only by position; getView reads the row data straight from the
            // container.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;

            if (view == null) {
                //  inflate item layout
                LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.dialog_add_torrent_next_files_list_item, null);
                holder = new ViewHolder();
                holder.tvFileSize = (TextView) view.findViewById(R.id.tvFileSize);
                holder.chbFileName = (CheckBox) view.findViewById(R.id.chbFileName);

                //  CheckBox Listener
                holder.chbFileName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int posInFiles = ((Integer) v.getTag()).intValue();
                        // Any nonzero priority becomes 0 and 0 becomes 1, so a file at priority 3
                        // drops to 0 and a second click brings it back at 1, not 3.
                        byte nextPriority = (byte) (torrentContainer.filesPrioritys[posInFiles] == 0 ? 1 : 0);
                        torrentContainer.filesPrioritys[posInFiles] = nextPriority;
                        BrimevoDownloadService.libTorrent.SetTorrentFilesPriority(
                                torrentContainer.filesPrioritys, torrentContainer.ContentName);
                    }
                });
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Same truncating percent as in the details view: 512 of 2048 bytes gives 0.25 * 100 =
            // 25%.
            String percents = (int)((float)torrentContainer.filesDownloadedSizes[i] / torrentContainer.filesTotalSizes[i] * 100.0) + "%";
            String size = TorrentUtils.calculateSize(getActivity().getApplicationContext(), torrentContainer.filesTotalSizes[i]);


            // The resource string carries the placeholders |1 and |2, which are replaced with the
            // percent and the formatted size.
            holder.tvFileSize.setText(getString(R.string.torrent_dialog_of).replace("|1", percents).replace("|2", size));
            holder.chbFileName.setText(torrentContainer.filesNames[i]);
            holder.chbFileName.setTag(Integer.valueOf(i));

            // Both branches set the checked state, text enabled state and colours, because a
            // recycled row may still carry the other file's state.
            if (torrentContainer.filesPrioritys[i] > 0) {
                holder.chbFileName.setChecked(true);
                holder.chbFileName.setEnabled(true);
                holder.tvFileSize.setEnabled(true);
                holder.chbFileName.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_idle));
                holder.tvFileSize.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_idle));
            } else {
                holder.chbFileName.setChecked(false);
                holder.tvFileSize.setEnabled(false);
                holder.chbFileName.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_disabled));
                holder.tvFileSize.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_disabled));
            }

            return view;
        }

        private class ViewHolder {
            TextView tvFileSize;
            CheckBox chbFileName;
        }
    }
}
