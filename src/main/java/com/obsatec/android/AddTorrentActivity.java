package com.obsatec.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsatec.android.dialogs.AddTorrentDetailsFragment;
import com.obsatec.android.dialogs.AddTorrentFilesFragment;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.service.TorrentFile;
import com.obsatec.android.service.TorrentInfo;
import com.obsatec.android.utils.TorrentUtils;
import com.brimevo.browser.R;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.browser.view.TabSwitcher;

/**
 * Add screen for a .torrent file, started for result with request code
 * ActivityResult.AddTorrentActivity: a details tab (name, sizes, save path, free space) and a files
 * tab with checkboxes. Save hands the torrent to the download service and answers RESULT_OK.
 */
public class AddTorrentActivity extends CustomTorrentActivity {
    public enum AddType {TORRENT_ADD_TYPE_URL_OUT, TORRENT_ADD_TYPE_MAGNET_OUT}

    public final static int TAB_DETAILS = 0;
    public final static int TAB_FILES = 1;

    private static final String TORRENT_FILE_KEY = "torrentFile";
    private static final String ADD_TYPE_KEY = "addType";
    private static final String OPEN_LIST_KEY = "isOpenTorrentActivityOnSuccess";
    private static final String TORRENT_INFO_KEY = "torrentInfo";

    private TorrentInfo mTorrentInfo;
    private AddType mAddType;
    private boolean mIsOpenTorrentActivityOnSuccess;
    private AddTorrentDetailsFragment mDetailsFragment;

    /**
     * The details tab redraws its counts and sizes after each checkbox of the files tab.
     */
    private AddTorrentFilesFragment.OnChangeSelectedListener mOnChangeSelectedListener = new AddTorrentFilesFragment.OnChangeSelectedListener() {
        @Override
        public void onChange() {
            if (mDetailsFragment != null) {
                mDetailsFragment.update();
            }
        }
    };

    public static void show(Activity activity, String torrentFile, AddType addType) {
        show(activity, torrentFile, addType, false);
    }

    /**
     * With isOpenTorrentActivityOnSuccess the torrent list opens after a successful add.
     */
    public static void show(Activity activity, String torrentFile, AddType addType, boolean isOpenTorrentActivityOnSuccess) {
        Intent intent = new Intent(activity, AddTorrentActivity.class);
        intent.putExtra(TORRENT_FILE_KEY, torrentFile);
        intent.putExtra(ADD_TYPE_KEY, addType.name());
        intent.putExtra(OPEN_LIST_KEY, isOpenTorrentActivityOnSuccess);
        activity.startActivityForResult(intent, ActivityResult.AddTorrentActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAddType = AddType.valueOf(getIntent().getStringExtra(ADD_TYPE_KEY));
        mIsOpenTorrentActivityOnSuccess = getIntent().getBooleanExtra(OPEN_LIST_KEY, false);

        if (savedInstanceState == null) {
            String torrentFile = getIntent().getStringExtra(TORRENT_FILE_KEY);
            // The same info hash already in the list is refused before anything is shown.
            if (BrimevoDownloadService.isTorrentAlreadyInList(torrentFile, null) > -1) {
                Toast.makeText(this, R.string.torrent_toast_dublicate, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            mTorrentInfo = readTorrentInfo(torrentFile);
            // A size of 0 means the engine could not read the file.
            if (mTorrentInfo.totalSize == 0) {
                Toast.makeText(this, R.string.torrent_error_not_a_torrent, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        } else {
            mTorrentInfo = savedInstanceState.getParcelable(TORRENT_INFO_KEY);
            // Fragments restored by the fragment manager were made without the info; they get it
            // here, before their views are created.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AddTorrentDetailsFragment) {
                    mDetailsFragment = (AddTorrentDetailsFragment) fragment;
                    mDetailsFragment.setTorrentInfo(mTorrentInfo);
                } else if (fragment instanceof AddTorrentFilesFragment) {
                    ((AddTorrentFilesFragment) fragment).setTorrentInfo(mTorrentInfo, mOnChangeSelectedListener);
                }
            }
        }

        setContentView(R.layout.activity_add_torrent);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            //  Change theme
            TopBar.changeTheme(this);

            //  Setup back button
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);

            ab.setTitle(R.string.torrent_add_title);
        }

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new AddTorrentPagerAdapter(getSupportFragmentManager()));

        final TabSwitcher tabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher);
        tabSwitcher.setTitles(R.string.torrent_add_page1, R.string.torrent_add_page2);
        joinTabs(pager, tabSwitcher);
    }

    /**
     * Name, total size and files (all selected) from the engine; the save path is the one in the
     * torrent settings.
     */
    private TorrentInfo readTorrentInfo(String torrentFile) {
        TorrentInfo torrentInfo = new TorrentInfo();
        torrentInfo.torrentFile = torrentFile;
        torrentInfo.contentName = BrimevoDownloadService.GetTorrentContentNameByFile(this, torrentFile);
        torrentInfo.totalSize = BrimevoDownloadService.GetTorrentSizeByFile(this, torrentFile);
        torrentInfo.savePath = MediaGetPreferences.getTorrentSavePath(this);
        // One "path|size" line per file.
        for (String line : BrimevoDownloadService.GetTorrentFilesByFile(this, torrentFile).split("\n")) {
            int separator = line.lastIndexOf('|');
            if (separator > 0) {
                TorrentFile file = new TorrentFile();
                file.name = line.substring(0, separator);
                file.size = Long.parseLong(line.substring(separator + 1));
                file.isSelected = true;
                torrentInfo.files.add(file);
            }
        }
        torrentInfo.totalFilesCount = torrentInfo.files.size();
        torrentInfo.updateFilesInfo();
        return torrentInfo;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(TORRENT_INFO_KEY, mTorrentInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            case R.id.save_menu_item:
                addTorrent();
                result = true;
                break;
        }

        return result;
    }

    /**
     * Checked files get priority 1 and the others 0. Nothing is added while the selection does not
     * fit into the free space (checkAvailableSpace shows the toast).
     */
    private void addTorrent() {
        if (!TorrentUtils.checkAvailableSpace(this, mTorrentInfo)) {
            return;
        }
        byte[] prioritys = new byte[mTorrentInfo.files.size()];
        for (int i = 0; i < prioritys.length; i++) {
            prioritys[i] = (byte) (mTorrentInfo.files.get(i).isSelected ? 1 : 0);
        }
        mTorrentInfo.prioritys = prioritys;
        BrimevoDownloadService.AddTorrent(getApplicationContext(), mTorrentInfo.torrentFile, 0, 0, -1,
                mTorrentInfo.savePath, prioritys, 0, mAddType.name());
        setResult(RESULT_OK);
        if (mIsOpenTorrentActivityOnSuccess) {
            TorrentActivity.show(this);
        }
        finish();
    }

    /**
     * The folder picker is started by the details tab through this activity, so its answer
     * (ActivityResult.SelectPathActivity) arrives here and is passed on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityResult.SelectPathActivity && mDetailsFragment != null) {
            mDetailsFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class AddTorrentPagerAdapter extends FragmentPagerAdapter {

        AddTorrentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == TAB_DETAILS) {
                mDetailsFragment = (AddTorrentDetailsFragment) AddTorrentDetailsFragment.newInstance(mTorrentInfo);
                return mDetailsFragment;
            }
            return AddTorrentFilesFragment.newInstance(mTorrentInfo, mOnChangeSelectedListener);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
