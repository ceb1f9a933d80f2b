/*
 * Shows torrents in a list fragment filtered by one of three list types passed through arguments:
 * live MediaGetTorrentContainer entries from BrimevoDownloadService plus, for the all and seeding
 * lists, saved TorrentModel records. The adapter rebuilds its filtered list on each getCount call,
 * and a Timer created in onViewCreated, started in onResume and stopped in onPause, triggers that
 * rebuild repeatedly. Rows show progress, status, speeds and a start/pause button for live
 * torrents, or a fixed complete state for saved models. Tapping a live torrent opens its info
 * screen; tapping a saved model offers a menu to open, forget, or delete it with its files.
 */
package com.obsatec.android.torrents;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsatec.android.SelectFileActivity;
import com.obsatec.android.TorrentInfoActivity;
import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.utils.TorrentUtils;
import com.brimevo.browser.R;
import com.brimevo.browser.model.TorrentModel;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.runnable.Timer;
import com.calvotor.common_lib.utils.PopupMenuUtils;
import com.calvotor.common_lib.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class MediaGetTorrentsList extends ListFragment {

	private TorrentAdapter mAdapter;
	public static final int LIST_TYPE_ALL 				= 0;
	public static final int LIST_TYPE_DOWNLOADING 	= 1;
	public static final int LIST_TYPE_SEEDING 		= 2;
	public static final String LIST_TYPE_KEY = "list_type_key";
	
	/**
	 * The list type travels in the fragment arguments, which getTrueList reads on every refresh.
	 */
	public static MediaGetTorrentsList newInstance(int listType){
		MediaGetTorrentsList fr = new MediaGetTorrentsList();
		Bundle args = new Bundle();
		args.putInt(LIST_TYPE_KEY, listType);
		fr.setArguments(args);
		return fr;
	}
	
	/**
	 * Does nothing until onViewCreated has created the adapter.
	 */
	public void refreshList() {
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private Timer mTimer;
	
    @Override
    public void onResume() {
    	super.onResume();
		// mTimer is created in onViewCreated, which the fragment lifecycle runs before onResume.
		mTimer.start();
    }
    
    @Override
    public void onPause() {
    	// Stopping here pairs with the start in onResume, so timed refreshes only run while the
    	// fragment is resumed.
    	mTimer.stop();
    	super.onPause();
    }
	
	private View emptyScreen;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the layout must contain custom_empty, which onViewCreated
		// looks up.
		return inflater.inflate(R.layout.downloads_listview_finished_empty, null);
    }
    
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            // The empty placeholder belongs to the inflated layout; getCount toggles it whenever
            // the count is recomputed.
            emptyScreen = v.findViewById(R.id.custom_empty);
            mAdapter = new TorrentAdapter();
            setListAdapter(mAdapter);

			// Each tick calls notifyDataSetChanged, which makes the list call getCount again and
			// so re-filters the torrents against their current state.
			mTimer = new Timer(1000) {
				@Override
				public void execute() {
					mAdapter.notifyDataSetChanged();
				}
			};
    }
    
    @Override
    public void onDestroyView() {
		super.onDestroyView();
    }
    
	private class TorrentAdapter extends BaseAdapter {
		/**
		 * Snapshot rebuilt by getCount; getItem and getView index into it, so they see the list as
		 * of the last count.
		 */
		private ArrayList<Object> trueList;

		@Override
		public synchronized int getCount() {
			// A fresh filtered list is built on every call, so filters follow live State and
			// sizes; the empty screen is shown exactly when the result is empty.
			trueList = getTrueList();
			emptyScreen.setVisibility(trueList.size() == 0 ? View.VISIBLE : View.GONE);
			return trueList.size();
		}

		@Override
		public synchronized Object getItem(int position) {
			return trueList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public synchronized View getView(int position, View convertView, ViewGroup parent) {
			Context view_context = parent.getContext();
			ViewHolder holder;
			// New rows get a ViewHolder and a click listener once; recycled rows reuse both, so
			// the listener must find its torrent through the tag set during binding.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater)view_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.list_item_downloads, null);
	
				holder = new ViewHolder();
				holder.ivFileIco = (ImageView)convertView.findViewById(R.id.ivFileIco);
				holder.ivStartPauseButton = (ImageView)convertView.findViewById(R.id.ivStartPauseButton);
				holder.ivStartStopLL = (LinearLayout)convertView.findViewById(R.id.ivStartStopLL);
				holder.itemProgressBar = (ProgressBar)convertView.findViewById(R.id.progressBar1);
				holder.tvItemTorrentContentName = (TextView)convertView.findViewById(R.id.tvItemTorrentContentName);
				holder.tvItemDownloadedProcent = (TextView)convertView.findViewById(R.id.tvItemDownloadedProcent);
				holder.tvItemTimeRemaining = (TextView)convertView.findViewById(R.id.tvItemTimeRemaining);
				holder.tvItemTorrentStatusText = (TextView)convertView.findViewById(R.id.tvItemTorrentStatusText);
				holder.tvItemDownloadSpeed = (TextView)convertView.findViewById(R.id.tvItemDownloadSpeed);
	
				holder.ivStartStopLL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// findViewById matches the clicked view itself, so v is the control layout
						// whose tag holds the bound container or model.
						LinearLayout v = (LinearLayout) view.findViewById(R.id.ivStartStopLL);
						Object obj = v.getTag();
						if(obj instanceof MediaGetTorrentContainer){
							MediaGetTorrentContainer tc = (MediaGetTorrentContainer)obj;
							// Started pauses and Paused resumes; any other CtrlState, such as
							// Undefined or Stopped, is left alone, and saved models are skipped by
							// the instanceof check.
							if(tc.CtrlState == MediaGetTorrentContainer.TorrentState.Started){
								tc.Pause();
							}else{
								if(tc.CtrlState == MediaGetTorrentContainer.TorrentState.Paused){
									tc.Resume();
								}
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				});
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
	
			Object obj = trueList.get(position);
			if(obj instanceof MediaGetTorrentContainer){
	
				MediaGetTorrentContainer tc = (MediaGetTorrentContainer)obj;
				
				// Magnet torrents have an empty ContentName from their constructor, so their Name
				// is shown instead.
				if (tc.isMagnetLink) {
					holder.tvItemTorrentContentName.setText(tc.Name);
				} else {
					holder.tvItemTorrentContentName.setText(tc.ContentName);
				}
				
				// Float division avoids integer truncation: 250 of 1000 bytes gives 0.25, then 25
				// percent.
				int per = (int) (((float) tc.ActualDownloadingSize / tc.ActualTotalSize) * 100);
				String size_byte = calculateSize(view_context, tc.ActualTotalSize);
				holder.tvItemDownloadedProcent.setText(String.format(view_context.getString(R.string.torrent_progress), per, size_byte));
				// -1, the initial value, clears the status text. Any other State is used directly
				// as an index into torrent_state_names.
				if (tc.State >= 0) {
					holder.tvItemTorrentStatusText.setText(getResources().getStringArray(R.array.torrent_state_names)[tc.State]);
				} else {
					holder.tvItemTorrentStatusText.setText("");
				}

				//play/pause img
				if (tc.State != BrimevoDownloadService.TORRENT_STATE_PAUSED) {
					// The button shows pause for every State except paused, including finished and
					// seeding.
					holder.ivStartPauseButton.setImageResource(R.drawable.btn_pause);
				} else {
					holder.ivStartPauseButton.setImageResource(R.drawable.btn_play);
				}
	
				//change progress bar's colour. 
				//If pause = orange, download = blue, complete = green
				int progress = (int) (((float) tc.ActualDownloadingSize / tc.ActualTotalSize) * 100);
				// The bar is green while seeding or finished or when all selected bytes are
				// downloaded. A total of 0 also counts as complete.
				if (tc.State == BrimevoDownloadService.TORRENT_STATE_SEEDING || tc.State == BrimevoDownloadService.TORRENT_STATE_FINISHED || tc.ActualDownloadingSize >= tc.ActualTotalSize) {
					holder.itemProgressBar.setProgressDrawable(ContextCompat.getDrawable(view_context, R.drawable.progress_green));
				} else {
					if (tc.State != BrimevoDownloadService.TORRENT_STATE_PAUSED) {
						holder.itemProgressBar.setProgressDrawable(ContextCompat.getDrawable(view_context, R.drawable.progress_blue));							
					} else {
						holder.itemProgressBar.setProgressDrawable(ContextCompat.getDrawable(view_context, R.drawable.progress_orange));
					}
				}
				holder.itemProgressBar.setProgress(progress);
				
				//show speed and time left
				long remainsBytes = tc.ActualTotalSize - tc.ActualDownloadingSize;

				// The estimate uses the remaining selected bytes and the current download rate. It
				// is shown only while downloading.
				String timeLeft = TorrentUtils.calculateRemainingTime(remainsBytes, tc.DownloadRate)+" "+getString(R.string.torrent_list_time_left);
				// Example: 1000 total and 250 downloaded leave 750 bytes for the estimate. Both
				// rates are formatted as sizes with the per-second suffix and placed into the
				// torrent_speed template.
				String text = String.format(view_context.getString(R.string.torrent_speed), 
						calculateSize(view_context, tc.DownloadRate) + getText(R.string.torrent_list_per_second), 
						calculateSize(view_context, tc.UploadRate) + getText(R.string.torrent_list_per_second));

				holder.tvItemTimeRemaining.setText(timeLeft);
				holder.tvItemDownloadSpeed.setText(text);
				
				//ctrl start/pause button
				holder.ivStartStopLL.setVisibility(View.VISIBLE);
				// The tag is what the click listener reads, so it must be reset on every bind of a
				// recycled row.
				holder.ivStartStopLL.setTag(tc);
				holder.ivFileIco.setTag(tc);
				
				//show time if downloading
				if(tc.State != BrimevoDownloadService.TORRENT_STATE_DOWNLOADING){
					holder.tvItemTimeRemaining.setVisibility(View.GONE);
				} else {
					holder.tvItemTimeRemaining.setVisibility(View.VISIBLE);
				}
				
			} else if(obj instanceof TorrentModel){

				TorrentModel model = (TorrentModel)obj;
				// Speed and time fields are cleared because a recycled row may still hold a live
				// torrent's text.
				holder.tvItemTorrentContentName.setText(model.getTitle());
				holder.tvItemTimeRemaining.setText("");
				holder.tvItemDownloadSpeed.setText("");
				// Saved models are always drawn as complete: 100% with the finished status name.
				int per = 100;
				String size_byte = calculateSize(view_context, model.getSize());
				holder.tvItemDownloadedProcent.setText(String.format(view_context.getString(R.string.torrent_progress), per, size_byte));

				holder.itemProgressBar.setProgressDrawable(ContextCompat.getDrawable(view_context, R.drawable.progress_green));
				holder.itemProgressBar.setProgress(per);
				holder.tvItemTorrentStatusText.setText(getResources().getStringArray(R.array.torrent_state_names)[BrimevoDownloadService.TORRENT_STATE_FINISHED]);
				
				
				//ctrl start/pause button
				holder.ivStartStopLL.setVisibility(View.GONE);
				// Saved models have no pause control; the tag is still replaced so a stale
				// container tag from a recycled row is not kept.
				holder.ivStartStopLL.setTag(model);
			}

			return convertView;
		}
		
		/**
		 * bytes_names supplies the unit labels that Utils.printableByteCount attaches to the
		 * value.
		 */
		private String calculateSize(Context context, long sizeByte) {
			return Utils.printableByteCount(sizeByte, context.getResources().getStringArray(R.array.bytes_names));
		}
		
		private synchronized ArrayList<Object> getTrueList() {
			ArrayList<MediaGetTorrentContainer> list = BrimevoDownloadService.getTorrentsList();
			ArrayList<Object> list_temp = new ArrayList<Object>();

			// Downloading takes the downloading or metadata state, or a partial download. Seeding
			// takes the seeding or finished state, or a full download with more than 0 bytes. A
			// torrent matching neither appears only in the all list.
			int listType = getArguments().getInt(LIST_TYPE_KEY);
			// An unknown list type matches no case and leaves the live part empty.
			switch (listType) {
				case LIST_TYPE_ALL:
					list_temp.addAll(list);
					break;
				case LIST_TYPE_DOWNLOADING:
					for (MediaGetTorrentContainer tempContainer : list) {
						if ((tempContainer.State == BrimevoDownloadService.TORRENT_STATE_DOWNLOADING ) || 	//torrent_list_state_downloading
								( tempContainer.State == BrimevoDownloadService.TORRENT_STATE_DOWNLOADING_METADATA) ||	//torrent_list_state_downloading_metadata
								( (tempContainer.ActualDownloadingSize > 0) && (tempContainer.ActualDownloadingSize < tempContainer.ActualTotalSize))) {
							list_temp.add(tempContainer);
						}
					}
					break;
				case LIST_TYPE_SEEDING:
					for (MediaGetTorrentContainer tempContainer : list) {
						if ( (tempContainer.State == BrimevoDownloadService.TORRENT_STATE_SEEDING) || 	//torrent_list_state_seeding
								( tempContainer.State == BrimevoDownloadService.TORRENT_STATE_FINISHED) || 	//torrent_state_finished
								( (tempContainer.ActualDownloadingSize > 0) && (tempContainer.ActualDownloadingSize >= tempContainer.ActualTotalSize))) {
							list_temp.add(tempContainer);
						}
					}
					break;
			}
			
			// Saved models go in front at index 0, so the all and seeding lists show them above
			// live torrents; the downloading list never includes them.
			switch (listType) {
				case LIST_TYPE_ALL:
				case LIST_TYPE_SEEDING:
					ArrayList<TorrentModel> torrentModels = TorrentModel.getAllModels(getContext());
					if(torrentModels != null && torrentModels.size() > 0)
						list_temp.addAll(0, torrentModels);
					break;
				default:
					break;
			}

			return list_temp;
		}

		private class ViewHolder {
			ImageView ivFileIco;
			LinearLayout ivStartStopLL;
			ImageView ivStartPauseButton;
			TextView tvItemTorrentContentName;
			TextView tvItemTorrentStatusText;
			TextView tvItemDownloadedProcent;
			TextView tvItemTimeRemaining;
			TextView tvItemDownloadSpeed;
			ProgressBar itemProgressBar;
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The item comes from the adapter's last snapshot, so it matches the row as drawn.
		Object obj = getListAdapter().getItem(position);
		if(obj instanceof MediaGetTorrentContainer){
			MediaGetTorrentContainer torrentContainer = (MediaGetTorrentContainer) obj;
			// Live torrents are identified to the info screen by ContentName.
			TorrentInfoActivity.show(getActivity(), torrentContainer.ContentName);
		}else if(obj instanceof TorrentModel){
			final TorrentModel model = (TorrentModel) obj;

			PopupMenuUtils.show(v, R.array.torrent_open_menu, new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					try {
						// Menu item ids 0, 1 and 2 open file selection, delete only the stored
						// record, or delete the savePath/title directory and then the record.
						switch (item.getItemId()) {
							case 0:
								SelectFileActivity.show(getActivity(), model);
								break;
							case 1:
								Model.deleteModel(getContext(), model);
								TorrentModel.change();
								break;
							case 2:
								File torrentDir = new File(model.getSavePath(), model.getTitle());
								if (torrentDir.exists())
									Utils.deleteDirectoryTree(torrentDir);
								Model.deleteModel(getContext(), model);
								TorrentModel.change();
								break;
						}
					} catch (Throwable t) {
						// Any failure is logged and the click is still reported handled by
						// returning true.
						Utils.printStackTrace(t);
					}
					return true;
				}
			});
		}
	}
}
