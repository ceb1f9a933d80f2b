/*
 * Shows the detail screen for one torrent, keyed by its content name: a title bar, delete, start
 * and stop buttons, and two tabs holding the details and files pages. The name comes from the
 * launch intent on first creation and from the saved state afterwards, and is looked up in the
 * download service. If no torrent matches, the activity finishes without setting a layout. Start
 * and stop call the torrent container directly, and delete finishes the activity once the removal
 * dialog is confirmed.
 */
package com.obsatec.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obsatec.android.dialogs.RemoveTorrentDialog;
import com.obsatec.android.dialogs.info.TorrentInfoDetailsDialogFragment;
import com.obsatec.android.dialogs.info.TorrentInfoFilesDialogFragment;
import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.brimevo.browser.R;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.view.TabSwitcher;

public class TorrentInfoActivity extends CustomTorrentActivity {
	/**
	 * Bundle key shared by show(), onCreate and onSaveInstanceState for the torrent content name.
	 */
	private static final String TORRENT_CONTENT_NAME_KEY = "torrent_content_name_key";

	public final static int TAB_DETAILS = 0;
	public final static int TAB_FILES = 1;

	private String torrentContentName;
    private MediaGetTorrentContainer torrentContainer;

	public static void show(Activity c, String torrentContentName) {
        Intent i = new Intent(c, TorrentInfoActivity.class);
        i.putExtra(TORRENT_CONTENT_NAME_KEY, torrentContentName);
        c.startActivity(i);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays empty only when a restored state lacks the key; read from the intent it can be
		// null if the extra is absent.
		torrentContentName = "";
		if (savedInstanceState == null){
			torrentContentName = getIntent().getStringExtra(TORRENT_CONTENT_NAME_KEY);
		} else {
			if(savedInstanceState.containsKey(TORRENT_CONTENT_NAME_KEY)) {
				torrentContentName = savedInstanceState.getString(TORRENT_CONTENT_NAME_KEY);
			}
		}

		// A null result ends the activity at once, and none of the views below are touched.
		torrentContainer = BrimevoDownloadService.getTorrentContainer(torrentContentName);
		if(torrentContainer == null) {
			finish();
		} else {
			setContentView(R.layout.activity_torrent_info);

			ActionBar ab = getSupportActionBar();
			if (ab != null) {
				//  Change theme
				TopBar.changeTheme(this);

				//  Setup back button
				ab.setHomeButtonEnabled(true);
				ab.setDisplayHomeAsUpEnabled(true);

				ab.setTitle(torrentContainer.ContentName);
			}

			TextView tvDelete = ((TextView) this.findViewById(R.id.tvDELETE));
			tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The dialog gets both the torrent name and the content name; only confirming
					// it closes this screen.
					RemoveTorrentDialog.show(TorrentInfoActivity.this,
							torrentContainer.Name,
							torrentContainer.ContentName,
							new RemoveTorrentDialog.OnOkClickListener() {
								@Override
								public void onOkClick() {
									finish();
								}
							});
				}
			});


			final TextView tvStart = ((TextView) this.findViewById(R.id.tvSTART));
			final TextView tvStop = ((TextView) this.findViewById(R.id.tvSTOP));
			// Start is offered only in the paused state and Stop in every other state. The click
			// handlers swap the buttons themselves without reading State again.
			if(torrentContainer.State == BrimevoDownloadService.TORRENT_STATE_PAUSED) {
				tvStart.setVisibility(View.VISIBLE);
				tvStop.setVisibility(View.GONE);

			} else {
				tvStart.setVisibility(View.GONE);
				tvStop.setVisibility(View.VISIBLE);
			}
		    tvStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					torrentContainer.Resume();
					tvStart.setVisibility(View.GONE);
					tvStop.setVisibility(View.VISIBLE);

				}
			});
			tvStop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					torrentContainer.Pause();
					tvStart.setVisibility(View.VISIBLE);
					tvStop.setVisibility(View.GONE);
				}
			});

			// Both pages receive the content name, the same key this activity used to find the
			// container.
			FragmentPagerAdapter adapter = new TorrentsDetailsAdapter(getSupportFragmentManager(),
					torrentContainer.ContentName);

			final ViewPager pager = (ViewPager) findViewById(R.id.pager);
			pager.setAdapter(adapter);

			final TabSwitcher tabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher);
			tabSwitcher.setTitles(R.string.torrent_add_page1, R.string.torrent_add_page2);
			joinTabs(pager, tabSwitcher);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Saved so that a recreated activity can look up the same torrent again in onCreate.
		outState.putString(TORRENT_CONTENT_NAME_KEY, torrentContentName);

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled; it closes the screen and reports true.
		boolean result = false;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
		}

		return result;
	}

	class TorrentsDetailsAdapter extends FragmentPagerAdapter {

		private String contentName;

		public TorrentsDetailsAdapter(FragmentManager fm, String contentName) {
			super(fm);
			this.contentName = contentName;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions other than the two tab constants give null; getCount keeps positions
			// within 0 to 1.
			Fragment f = null;

			// Each call makes a new fragment instance; FragmentPagerAdapter calls getItem only
			// when no fragment exists yet for that position.
			switch (position) {
			case TAB_DETAILS:
				f = TorrentInfoDetailsDialogFragment.newInstance(contentName);
				break;
			case TAB_FILES:
				f = TorrentInfoFilesDialogFragment.newInstance(contentName);
				break;
			}
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence result = "";

			switch (position) {
				case TAB_DETAILS:
					result = getText(R.string.torrent_add_page1);
					break;
				case TAB_FILES:
					result = getText(R.string.torrent_add_page2);
					break;
			}
			return result;
		}

		@Override
		public int getCount() {
			// Matches the two tab constants and the two titles set on the tab switcher.
			return 2;
		}
	}
}
