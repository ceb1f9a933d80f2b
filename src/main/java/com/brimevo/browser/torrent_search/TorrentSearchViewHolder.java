/*
 * Holds one search-result row. create inflates item_torrent_search and fixes the search mode for
 * the holder's lifetime. bind fills the title and either season and episode counts or a printable
 * size from an AppModel. A click on the root layout then uses that stored model: it downloads its
 * direct URL or opens a dialog for it, depending on the mode. onClick reads the model that bind
 * saved, so bind has to run before a click is handled.
 */
package com.brimevo.browser.torrent_search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevo.browser.R;
import com.brimevo.browser.activity.TorrentSearchActivity;
import com.brimevo.browser.dialog.SerialDialog;
import com.brimevo.browser.model.AppModel;
import com.brimevo.browser.utils.TorrentUtils;
import com.brimevo.browser.view.BrimevoWebView;
import com.calvotor.common_lib.utils.Utils;

public class TorrentSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public static TorrentSearchViewHolder create(ViewGroup parent, int mode) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_torrent_search, parent, false);
        return new TorrentSearchViewHolder(itemView, mode);
    }

    /**
     * Set once in the constructor; rebinding to another model keeps the same mode.
     */
    private int mSearchMode;
    private TextView mTextView;
    private TextView mSizeTextView;
    /**
     * The last bound model, replaced on each bind as the holder is reused for other positions.
     */
    private AppModel mModel;

    private TorrentSearchViewHolder(View itemView, int mode) {
        super(itemView);
        mSearchMode = mode;
        mTextView = (TextView) itemView.findViewById(R.id.text_view);
        mSizeTextView = (TextView) itemView.findViewById(R.id.size_text_view);
        // The click listener is set on the root layout, not the whole itemView, and this holder
        // handles it in onClick.
        itemView.findViewById(R.id.root_layout).setOnClickListener(this);
    }

    public void bind(AppModel model) {
        final Context context = mTextView.getContext();
        mModel = model;

        mTextView.setText(mModel.getTitle());
        // Both counts must be positive: seasons 2 with episodes 0 falls through and shows the size
        // instead.
        if (mModel.getSeasons() > 0 && mModel.getEpisodes() > 0) {
            mSizeTextView.setText(
                    context.getString(R.string.serials_info, mModel.getSeasons(), mModel.getEpisodes())
            );
        } else {
            mSizeTextView.setText(model.getSizePrintable(mSizeTextView.getContext()));
        }
    }

    @Override
    public void onClick(View view) {
        final Context context = Utils.getBaseContext(view.getContext());
        final String url = mModel.getDirectUrl();
        // Mode MODE_SEARCH_TORRENT downloads the torrent and mode MODE_SEARCH_SERIALS opens the
        // serial dialog. Any other mode ignores the click.
        switch (mSearchMode) {
            case TorrentSearchActivity.MODE_SEARCH_TORRENT:
                // When the torrent task service is enabled, the URL goes to the torrent
                // downloader; otherwise it is downloaded as a plain file.
                if (TorrentUtils.isTorrentTaskServiceEnabled(context)) {
                    TorrentUtils.downloadTorrent(context, url);
                } else {
                    BrimevoWebView.downloadFile(context, url);
                }
                // The screen is closed only when the resolved context is an Activity; otherwise
                // the download starts and the screen stays open.
                if (context instanceof Activity) ((Activity) context).finish();
                break;
            case TorrentSearchActivity.MODE_SEARCH_SERIALS:
                SerialDialog.show(context, mModel);
                break;
        }
    }
}
