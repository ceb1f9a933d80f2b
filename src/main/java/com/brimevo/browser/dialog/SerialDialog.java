/*
 * Lists the seasons and episodes of a series in a dialog and opens the chosen episode in an
 * external app. show displays the dialog with a progress bar at once, then
 * MoonwalkUtils.getSerialInfo delivers JSON. That JSON is flattened into season header rows and
 * episode rows, sorted and handed to the adapter. Tapping an episode row calls
 * MoonwalkUtils.downloadVideo with the model's token and the row's season and episode numbers. Its
 * success callback closes the dialog and fires an ACTION_VIEW intent for the returned URL.
 */
package com.brimevo.browser.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevo.browser.AppAdapter;
import com.brimevo.browser.R;
import com.brimevo.browser.model.AppModel;
import com.brimevo.browser.utils.MoonwalkUtils;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class SerialDialog {

    public static void show(final Context context, final AppModel appModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(appModel.getTitle());

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_serials, null);
        builder.setView(view);

        final View progressBar = view.findViewById(R.id.progress_bar);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        builder.setNegativeButton(R.string.CANCEL, null);

        // The dialog is on screen before the data request starts, so the list stays empty behind
        // the progress bar until the callback arrives.
        final AlertDialog dialog = builder.show();


        Adapter adapter = new Adapter();
        // The adapter passes this token to each episode row when it binds the row.
        adapter.mToken = appModel.getToken();
        adapter.mListener = new MoonwalkUtils.OnDownloadVideoListener() {
            @Override
            public void onSuccess(String url) {
                // The dialog is dismissed before the viewer is started, so it is not left open
                // behind it.
                dialog.dismiss();

                // startActivity throws ActivityNotFoundException when no installed app handles the
                // URL; here the error is only logged.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
            }
        };
        recyclerView.setAdapter(adapter);

        MoonwalkUtils.getSerialInfo(appModel, new MoonwalkUtils.OnGetSerialInfoListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The progress bar is hidden first, so it also disappears when the parsing below
                // fails.
                progressBar.setVisibility(View.GONE);

                // Expects "season_episodes_count" to be an array of objects, each with
                // "season_number" and an "episodes" array of ints. Any missing key or wrong type
                // throws. The exception is logged and setData is never called, which leaves the
                // list empty.
                try {
                    ArrayList<EpisodeData> datas = new ArrayList<>();
                    for (int i = 0; i < jsonObject.getJSONArray("season_episodes_count").length(); i++) {
                        JSONObject jsonSeason = jsonObject.getJSONArray("season_episodes_count").getJSONObject(i);

                        {
                            // One header row is added per season; its episode field stays 0.
                            EpisodeData data = new EpisodeData();
                            data.isSeason = true;
                            data.season = jsonSeason.getInt("season_number");
                            datas.add(data);
                        }

                        for (int j = 0; j < jsonSeason.getJSONArray("episodes").length(); j++) {
                            EpisodeData data = new EpisodeData();
                            data.isSeason = false;
                            data.season = jsonSeason.getInt("season_number");
                            data.episode = jsonSeason.getJSONArray("episodes").getInt(j);
                            datas.add(data);
                        }
                    }

                    // Orders rows by season. Within one season the header comes before the
                    // episodes, and the episodes are in ascending number. For example, the rows S2
                    // header, S1 episode 3, S1 header, S1 episode 1 sort to S1 header, S1 episode
                    // 1, S1 episode 3, S2 header.
                    Collections.sort(datas, new Comparator<EpisodeData>() {
                        @Override
                        public int compare(EpisodeData o1, EpisodeData o2) {
                            int result = Utils.compareInt(o1.season, o2.season);

                            if (o1.isSeason == o2.isSeason) {
                                if (result == 0)
                                    result = Utils.compareInt(o1.episode, o2.episode);
                            } else {
                                // Same season but different row kinds: the header always sorts
                                // first.
                                if (result == 0)
                                    result = o1.isSeason ? -1 : 1;
                            }

                            return result;
                        }
                    });

                    adapter.setData(datas);
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
            }
        });
    }

    private static class Adapter extends AppAdapter {
        private String mToken;
        private MoonwalkUtils.OnDownloadVideoListener mListener;

        public void setData(ArrayList<EpisodeData> datas) {
            // A fresh list is built and filled with the given rows, so the caller's list object is
            // not the one the adapter holds.
            mDatas = new ArrayList();
            mDatas.addAll(datas);

            notifyDataSetChangedSafety();
        }

        @Override
        protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int type) {
            // Type 0 is a season header and type 1 is an episode, matching getItemType. No other
            // type is produced, so the null return is not reached.
            switch (type) {
                case 0:
                    return SerialSeasonViewHolder.create(parent);
                case 1:
                    return SerialEpisodeViewHolder.create(parent, mListener);
            }
            return null;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, int position) {
            EpisodeData data = (EpisodeData) mDatas.get(position);

            if (holder instanceof SerialSeasonViewHolder) {
                ((SerialSeasonViewHolder) holder).bind(data);
            } else if (holder instanceof SerialEpisodeViewHolder) {
                ((SerialEpisodeViewHolder) holder).bind(data, mToken);
            }
        }

        @Override
        public int getItemType(int position) {
            EpisodeData data = (EpisodeData) mDatas.get(position);
            return data.isSeason ? 0 : 1;
        }

        /**
         * Nothing is persisted; the rows are fetched again each time show runs.
         */
        @Override
        public void saveToBundle(Context context, Bundle bundle) {

        }

        @Override
        public void loadFromBundle(Context context, Bundle bundle) {

        }
    }

    public static class SerialSeasonViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;

        public static SerialSeasonViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_serial_season, parent, false);
            return new SerialSeasonViewHolder(view);
        }

        public SerialSeasonViewHolder(View itemView) {
            super(itemView);

            mTextView = (TextView) itemView.findViewById(R.id.text_view);
        }

        public void bind(EpisodeData data) {
            Context context = itemView.getContext();
            // Fills the serial_season_text format string with the season number.
            mTextView.setText(context.getString(R.string.serial_season_text, data.season));
        }
    }

    public static class SerialEpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MoonwalkUtils.OnDownloadVideoListener mListener;
        private TextView mTextView;
        private EpisodeData mData;
        private String mToken;

        public static SerialEpisodeViewHolder create(ViewGroup parent, MoonwalkUtils.OnDownloadVideoListener listener) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_serial_episode, parent, false);
            SerialEpisodeViewHolder holder = new SerialEpisodeViewHolder(view);

            holder.mListener = listener;

            return holder;
        }

        public SerialEpisodeViewHolder(View itemView) {
            super(itemView);

            // Taps are caught on the root layout and handled by this holder's onClick.
            itemView.findViewById(R.id.root_layout).setOnClickListener(this);
            mTextView = (TextView) itemView.findViewById(R.id.text_view);
        }

        public void bind(EpisodeData data, String token) {
            // Recycled holders are rebound to other rows, so onClick must use these fields rather
            // than anything captured when the holder was created.
            mData = data;
            mToken = token;

            Context context = itemView.getContext();
            mTextView.setText(context.getString(R.string.serial_episode_text, data.episode));
        }

        @Override
        public void onClick(View v) {
            // The download result goes to the listener set in create, which is the dialog's
            // success callback.
            MoonwalkUtils.downloadVideo(v.getContext(), mToken, mData.season, mData.episode, mListener);
        }
    }

    /**
     * One list row: a season header when isSeason is true, otherwise an episode of the given
     * season.
     */
    private static class EpisodeData {
        boolean isSeason;
        int episode;
        int season;
    }
}
