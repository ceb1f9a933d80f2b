/*
 * Shows live statistics for one torrent, found by the name passed in its arguments. onViewCreated
 * looks the container up through BrimevoDownloadService and binds the ten text views. Then, only
 * when a container was found, it posts a runnable that calls refresh and reposts itself every
 * second. refresh reads the container's current fields each time, so the screen follows whatever
 * values the container holds at that moment. onDestroy removes the pending runnable, which ends
 * the loop.
 */
package com.obsatec.android.dialogs.info;

import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.obsatec.android.utils.TorrentUtils;
import com.brimevo.browser.R;

public class TorrentInfoDetailsDialogFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the content name and onViewCreated reads it
     * back.
     */
    public static final String TORRENT_CONTENT_NAME_KEY = "torrentContainer";

    private TextView tcInfoDl;
    private TextView tcInfoUp;
    private TextView tcInfoPath;
    private TextView tcInfoPercCompl;
    private TextView tcInfoTimeLeft;
    private TextView tcInfoTotalSize;
    private TextView tcInfoLoaded;
    private TextView tcInfoUpLoaded;
    private TextView tcInfoPeers;
    private TextView tcInfoSeeds;
    private MediaGetTorrentContainer torrentContainer;

    /**
     * Delay in milliseconds between refreshes, used for both the first post and every repost.
     */
    private static final int refreshTime = 1000;

    private Handler handler = new Handler();
    /**
     * Reposts itself after each refresh, so a single post keeps the view updating once per second
     * until removeCallbacks is called.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, refreshTime);
        }
    };

    /**
     * The name is the key for BrimevoDownloadService.getTorrentContainer. It is kept in the
     * arguments bundle so the fragment can be recreated with it.
     */
    public static Fragment newInstance(String contentName) {
        TorrentInfoDetailsDialogFragment f = new TorrentInfoDetailsDialogFragment();
        Bundle b = new Bundle();
        b.putString(TORRENT_CONTENT_NAME_KEY, contentName);
        f.setArguments(b);
        return f;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_torrent_info_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String torrentContentName = getArguments().getString(TORRENT_CONTENT_NAME_KEY);
        torrentContainer = BrimevoDownloadService.getTorrentContainer(torrentContentName);
        tcInfoUp            = (TextView) view.findViewById(R.id.tcInfoUp);
        tcInfoDl            = (TextView) view.findViewById(R.id.tcInfoDl);
        tcInfoPath          = (TextView) view.findViewById(R.id.tcInfoPath);
        tcInfoPercCompl     = (TextView) view.findViewById(R.id.tcInfoPercCompl);
        tcInfoTimeLeft      = (TextView) view.findViewById(R.id.tcInfoTimeLeft);
        tcInfoTotalSize     = (TextView) view.findViewById(R.id.tcInfoTotalSize);
        tcInfoLoaded        = (TextView) view.findViewById(R.id.tcInfoLoaded);
        tcInfoUpLoaded      = (TextView) view.findViewById(R.id.tcInfoUpLoaded);
        tcInfoPeers         = (TextView) view.findViewById(R.id.tcPeersCount);
        tcInfoSeeds         = (TextView) view.findViewById(R.id.tcSeedsCount);
        // With no container refresh would have nothing to read, so the loop is never started and
        // the views keep their layout text.
        if (torrentContainer != null) {
            handler.postDelayed(runnable, refreshTime);
        }
    }

    private void refresh() {
        // Rates are formatted as sizes, with a per-second suffix appended from resources.
        tcInfoUp.setText(TorrentUtils.calculateSize(getActivity(), torrentContainer.UploadRate) + getText(R.string.torrent_list_per_second));
        tcInfoDl.setText(TorrentUtils.calculateSize(getActivity(), torrentContainer.DownloadRate) + getText(R.string.torrent_list_per_second));
        tcInfoPath.setText(torrentContainer.SavePath);
        // Float division keeps the fraction, then the cast truncates: 250 of 1000 bytes gives 0.25
        // * 100 = 25%, and 999 of 1000 gives 99.9, shown as 99% rather than rounded up.
        tcInfoPercCompl.setText((int)((float)torrentContainer.ActualDownloadingSize / torrentContainer.ActualTotalSize * 100.0) + "%");
        // Remaining time is derived from the bytes still missing (total minus downloaded) and the
        // current download rate.
        tcInfoTimeLeft.setText(TorrentUtils.calculateRemainingTime(torrentContainer.ActualTotalSize - torrentContainer.ActualDownloadingSize,
                torrentContainer.DownloadRate));
        tcInfoTotalSize.setText(TorrentUtils.calculateSize(getActivity(), torrentContainer.ActualTotalSize));
        tcInfoLoaded.setText(TorrentUtils.calculateSize(getActivity(), torrentContainer.ActualDownloadingSize));
        tcInfoUpLoaded.setText(TorrentUtils.calculateSize(getActivity(), torrentContainer.UploadedSize));
        // Peer and seed counts are narrowed to int before being shown.
        tcInfoPeers.setText(Integer.toString((int)torrentContainer.NumPeers));
        tcInfoSeeds.setText(Integer.toString((int)torrentContainer.NumSeeds));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting runnable so it no longer updates this fragment's views.
        handler.removeCallbacks(runnable);
    }
}
