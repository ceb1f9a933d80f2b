/*
 * Shows the torrent manager screen: three pages of torrent lists (all, downloading, seeding) in a
 * ViewPager linked to a tab switcher, plus a footer with free space and session speeds. On
 * creation it registers a list-change listener with the download service, starts and binds the
 * service through ServiceHandler, and builds the page fragments. Each list change refreshes all
 * three pages. A runnable on the main-thread handler redraws the footer every second between
 * onResume and onPause. Torrents can be added from a file named in the launch intent or picked
 * through SelectFileActivity, and both paths go to AddTorrentActivity.
 */
package com.obsatec.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.obsatec.android.torrents.MediaGetTorrentsList;
import com.obsatec.android.utils.TorrentUtils;
import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.browser.utils.PermissionHelper;
import com.brimevo.browser.view.TabSwitcher;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TorrentActivity extends CustomTorrentActivity {
	public final static int FRAGMENTS_COUNT = 3;
	public final static int FRAGMENT_ALL = 0;
	public final static int FRAGMENT_DOWNLOADING = 1;
	public final static int FRAGMENT_SEEDING = 2;
	/**
	 * Footer refresh period in milliseconds, used as the postDelayed delay.
	 */
	private final static int mRefreshListTime = 1000;

	private TextView tvFreeSpace, tvStatUpload, tvStatDownload;
	private Handler m_Handler;
	private Runnable m_Runnable;

	private ServiceHandler mServiceHandler;

	private TorrentsListsAdapter adapter;
	/**
	 * Filled in onCreate in page order, so the index equals the FRAGMENT_ constant; the adapter
	 * reads its pages from this same list.
	 */
	private static List<MediaGetTorrentsList> torrentsLists;

	private BrimevoDownloadService.OnListChangeListener mListChangeListener = new BrimevoDownloadService.OnListChangeListener() {

		@Override
		public void onChange() {
			// Called from the download service; walks every page so all three lists reflect the
			// change.
			for (MediaGetTorrentsList tll : torrentsLists) {
				tll.refreshList();
			}
		}
	};

	public static void show(Context c) {
		showAndAddTorrent(c, null);
	}

    /**
     * Only an Activity context can ask for the permission, and any other context does nothing. The
     * screen opens only when write access to external storage is granted; with a null name it
     * opens without the extra, so nothing is added on launch.
     */
    public static void showAndAddTorrent(Context c, String torrentFileName) {
    	if (c instanceof Activity) {
    		final Context context = c;
			PermissionHelper.getPermission(((Activity) c),
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					new PermissionHelper.RequestPermissionResult() {

						@Override
						public void requestPermissionsResult(boolean success) {
							if (success) {
								Intent intent = new Intent(context, TorrentActivity.class);
								if(torrentFileName != null) {
									intent.putExtra("torrentFileName", torrentFileName);
								}
								context.startActivity(intent);
							}

						}
					});
		}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_torrent);

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            //  Change theme
            TopBar.changeTheme(this);

            //  Setup back button
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Paired with the removal in onDestroy.
        BrimevoDownloadService.addListChangeListener(mListChangeListener);
		mServiceHandler = new ServiceHandler(this);
		// Started and bound, so the service exists and polls while this screen is shown.
		mServiceHandler.start();

		torrentsLists = new ArrayList<MediaGetTorrentsList>();
		// Reuses fragments the fragment manager kept across recreation before making new ones, so
		// pages are not duplicated.
		torrentsLists.add(findOrCreateList(FRAGMENT_ALL));
		torrentsLists.add(findOrCreateList(FRAGMENT_DOWNLOADING));
		torrentsLists.add(findOrCreateList(FRAGMENT_SEEDING));

		adapter = new TorrentsListsAdapter(getSupportFragmentManager(), torrentsLists);

		tvFreeSpace = (TextView) this.findViewById(R.id.tvStatFreeSpace);
		tvStatDownload = (TextView) this.findViewById(R.id.tvStatDownload);
		tvStatUpload = (TextView) this.findViewById(R.id.tvStatUpload);

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // With three pages, a limit of two keeps every page alive whichever one is shown.
        pager.setOffscreenPageLimit(2);
		pager.setAdapter(adapter);

        final TabSwitcher tabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher);
		tabSwitcher.setTitles(R.string.torrent_list_page1, R.string.torrent_list_page2, R.string.torrent_list_page3);
		joinTabs(pager, tabSwitcher);

        //  Torrent stats
		m_Handler = new Handler();
		m_Runnable = new Runnable() {
			@Override
			public void run() {
				Context c = TorrentActivity.this.getApplicationContext();
				tvFreeSpace.setText(TorrentUtils.getFreeSpaceByPath(c, MediaGetPreferences.getTorrentSavePath(c)));

				tvStatDownload.setText(TorrentUtils.calculateSpeed(c,BrimevoDownloadService.libTorrent.GetSessionDownloadRate()));
				tvStatUpload.setText(TorrentUtils.calculateSpeed(c, BrimevoDownloadService.libTorrent.GetSessionUploadRate()));

				boolean showStats = false;
				for (MediaGetTorrentContainer tempContainer : BrimevoDownloadService.getTorrentsList()) {
					// Speeds are shown only while at least one torrent is downloading or seeding;
					// the loop stops at the first match.
					if (tempContainer.CheckState(BrimevoDownloadService.TORRENT_STATE_DOWNLOADING) || tempContainer.CheckState(BrimevoDownloadService.TORRENT_STATE_SEEDING)) {
						showStats = true;
						break;
					}
				}

				if (showStats){
					tvStatDownload.setVisibility(View.VISIBLE);
					tvStatUpload.setVisibility(View.VISIBLE);
				} else {
					tvStatDownload.setVisibility(View.GONE);
					tvStatUpload.setVisibility(View.GONE);
				}

				// Reposts itself, giving one update per second until onPause removes the callback;
				// onResume posts the first run with no delay.
				m_Handler.postDelayed(this, mRefreshListTime);
			}
		};

		// Only on first creation, so a recreated activity does not open the add screen again for
		// the same file.
		if (savedInstanceState == null && getIntent() != null) {
			String torrentFileName = getIntent().getStringExtra("torrentFileName");
			if (!Utils.isStringEmpty(torrentFileName)) {
				AddTorrentActivity.show(this, torrentFileName,
						AddTorrentActivity.AddType.TORRENT_ADD_TYPE_URL_OUT);
			}
		}
	}

	@Override
	protected void onDestroy() {

		BrimevoDownloadService.removeListChangeListener(mListChangeListener);
		// Only the binding ends here; the started service keeps running.
		mServiceHandler.doUnbindService();

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.torrent_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item reports the event as handled; choosing add opens the file picker but
		// still returns false.
		boolean result = false;

		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
			case R.id.add_torrent_item:
				SelectFileActivity.show(this);
				break;
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ActivityResult.SelectFileActivity) {
			// A null path means nothing was picked, and then neither the add screen nor the
			// analytics event follows.
			String path = SelectFileActivity.getPath(requestCode, resultCode, data);
			if(path != null) {
				AddTorrentActivity.show(this, path, AddTorrentActivity.AddType.TORRENT_ADD_TYPE_URL_OUT);
				BrimevoApplication.analyticsUserEvent("torrent_added", "user");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_Handler.removeCallbacks(m_Runnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		m_Handler.post(m_Runnable);
	}

	private MediaGetTorrentsList findOrCreateList(int position) {
		// The tag has the form FragmentPagerAdapter uses for its fragments by default,
		// "android:switcher:" + pager view id + ":" + position; position 1, for example, gives
		// "android:switcher:<pager id>:1". A match of another type, or no match, yields a new list
		// for that position.
		Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return f instanceof MediaGetTorrentsList ? (MediaGetTorrentsList) f : MediaGetTorrentsList.newInstance(position);
	}

	private class TorrentsListsAdapter extends FragmentPagerAdapter {
		private List<MediaGetTorrentsList> mList;

		public TorrentsListsAdapter(FragmentManager fm, List<MediaGetTorrentsList> list) {
			super(fm);
			mList = list;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragment from the shared list by position and never creates one here.
			return mList.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Positions beyond the three constants fall through with an empty title.
			CharSequence ret = "";
			switch (position) {
				case FRAGMENT_ALL:
					ret = getText(R.string.torrent_list_page1);
					break;
				case FRAGMENT_DOWNLOADING:
					ret = getText(R.string.torrent_list_page2);
					break;
				case FRAGMENT_SEEDING:
					ret = getText(R.string.torrent_list_page3) + " ";
					break;
			}
			return ret;
		}

		@Override
		public int getCount() {
			return FRAGMENTS_COUNT;
		}
	}
}
