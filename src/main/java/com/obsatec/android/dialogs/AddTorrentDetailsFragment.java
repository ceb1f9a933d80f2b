/*
 * Shows a torrent's content name, save path, free space at that path, total and selected sizes and
 * a selected-of-total file count, and lets the user pick another save folder. The torrent info can
 * arrive through newInstance before any view exists or later through setTorrentInfo, and update()
 * fills the views only once both the info and the inflated views are present, so either order
 * works. A path handed back to onActivityResult is written into the TorrentInfo and triggers a
 * refresh, which also recolors the free-space label to red when TorrentUtils reports too little
 * space.
 */
package com.obsatec.android.dialogs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsatec.android.SelectPathActivity;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.service.TorrentInfo;
import com.obsatec.android.utils.TorrentUtils;
import com.brimevo.browser.R;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

public class AddTorrentDetailsFragment extends Fragment {
    private TorrentInfo mTorrentInfo;
    private TextView tvAvailableSpaceLabel;
    private TextView tvTorrentContentName;
    private TextView tvTotalTorrentSize;
    private TextView tvSelectedTorrentFilesSize;
    private TextView tvSelectedFilesSize;

    private TextView tvSaveToPath;

    /**
     * Keeps the info as a plain field rather than in arguments, and unlike setTorrentInfo it does
     * not fill in an empty save path.
     */
    public static Fragment newInstance(TorrentInfo torrentInfo) {
        AddTorrentDetailsFragment instance = new AddTorrentDetailsFragment();
        instance.mTorrentInfo = torrentInfo;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_add_torrent_next_details, container, false);

        tvTorrentContentName = (TextView) rootView.findViewById(R.id.tvTorrentContentName);
        tvSaveToPath = (TextView) rootView.findViewById(R.id.tvSaveToPath);
        tvAvailableSpaceLabel = (TextView) rootView.findViewById(R.id.tvAvailableSpaceLabel);
        tvTotalTorrentSize = (TextView) rootView.findViewById(R.id.tvTotalSize);
        tvSelectedTorrentFilesSize = (TextView) rootView.findViewById(R.id.tvSelectedSize);
        tvSelectedFilesSize = (TextView) rootView.findViewById(R.id.tvfSelectedFilesSize);

        rootView.findViewById(R.id.btnChangeSaveToPath).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                SelectPathActivity.show(getActivity());
            }
        });
        // Covers the case where the info was supplied before the view existed; with no info yet
        // this does nothing.
        update();

        return rootView;
    }

    public void setTorrentInfo(TorrentInfo torrentInfo) {
        mTorrentInfo = torrentInfo;
        // An empty save path is replaced by the stored preference, so the path and free-space
        // lines always have a folder to show.
        if(mTorrentInfo != null && Utils.isStringEmpty(mTorrentInfo.savePath)) {
            mTorrentInfo.savePath = MediaGetPreferences.getTorrentSavePath(getActivity());
        }
        update();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = SelectPathActivity.getPath(requestCode, resultCode, data);
        if (path != null) {
            // The new path is written into the shared TorrentInfo object itself, so anyone else
            // holding that object sees it too.
            mTorrentInfo.savePath = path;
            update();
        }
    }

    public void update() {
        // All views are assigned together in onCreateView, so a non-null label stands for every
        // view being ready.
        if (mTorrentInfo != null && tvAvailableSpaceLabel != null) {
            tvSaveToPath.setText(mTorrentInfo.savePath);

            // The "|1" placeholder in the string resource is replaced by the free-space text that
            // TorrentUtils computes for the current save path.
            tvAvailableSpaceLabel.setText(getString(R.string.torrent_available_size).replace("|1", TorrentUtils.getFreeSpaceByPath(getActivity(), mTorrentInfo.savePath)));

            tvTorrentContentName.setText(mTorrentInfo.contentName);
            tvTotalTorrentSize.setText(TorrentUtils.calculateSize(getActivity(), mTorrentInfo.totalSize));
            tvSelectedTorrentFilesSize.setText(TorrentUtils.calculateSize(getActivity(), mTorrentInfo.selectedSize));
            // With 3 of 10 files selected, "|1" becomes "3" and "|2" becomes "10".
            tvSelectedFilesSize.setText(getString(R.string.torrent_dialog_of).replace("|1", mTorrentInfo.selectedFilesCount + "").replace("|2", mTorrentInfo.totalFilesCount + ""));

            reflectSpaceInLayout();
        }
    }

    private void reflectSpaceInLayout() {
        boolean isOK = TorrentUtils.checkAvailableSpace(getActivity(), mTorrentInfo);
        // Grey text with partial alpha when space suffices, red otherwise.
        tvAvailableSpaceLabel.setTextColor(isOK ? 0x7F636363 : Color.RED);
    }
}
