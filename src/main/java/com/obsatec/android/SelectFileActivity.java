/*
 * Lets the user browse device storage and pick a file. Launched without an initial path, it lists
 * folders plus only those files whose MIME type in the bundled XML table is
 * application/x-bittorrent, and tapping a file finishes with its path in the "path" extra.
 * Launched for a saved torrent, it lists every file, and tapping one opens it in another app
 * instead. Every navigation goes through startNewTask, which records currentDir and runs a
 * background listing whose result replaces the list adapter, path label and up-button state.
 * Storage roots from StorageInfo appear as numbered radio buttons.
 */
package com.obsatec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatec.android.file.FileArrayAdapter;
import com.obsatec.android.file.MimeTypeParser;
import com.obsatec.android.file.MimeTypes;
import com.obsatec.android.file.Option;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.utils.StorageInfo;
import com.brimevo.browser.R;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.model.TorrentModel;
import com.brimevo.browser.utils.ActivityResult;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SelectFileActivity extends CustomTorrentActivity {

    private ListView listView;
    private TextView tvPath;
    /**
     * The folder being shown. startNewTask sets it before the listing runs; the up button, the
     * path label and onSaveInstanceState all read it.
     */
    private File currentDir;
    /**
     * The listing in flight. It is cancelled when a new navigation starts, so an older, slower
     * listing cannot post over a newer one.
     */
    private FillCurrentDirTask dirTask;
    private ImageView ivUp;
    private List<StorageInfo> si;

    /**
     * Written by the background task and read in onPostExecute. It is true when the listed folder
     * is not a storage root, and it enables the up button.
     */
    private boolean levelUpFlag = false;
    private MimeTypes mMimeTypes;

    /**
     * True when an initial path arrived in the intent or was restored. In that mode every file is
     * listed, and a tapped file is opened rather than returned.
     */
    private boolean mIsFileCmdMode = false;
    /**
     * Name handed to each FileArrayAdapter. When the screen is launched for a model, it comes from
     * the torrent's title.
     */
    private String mHighlightName;

    /**
     * Opens the picker in torrent-selection mode at the saved preference path. The path returns
     * through onActivityResult under the ActivityResult.SelectFileActivity request code.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent(activity, SelectFileActivity.class);
        activity.startActivityForResult(intent, ActivityResult.SelectFileActivity);
    }

    public static void show(final Activity activity, final TorrentModel model) {
        File file = new File(model.getSavePath());
        // When the torrent's save path is missing, the user is asked whether to delete the record
        // instead. Yes deletes the model and calls TorrentModel.change; No only closes the dialog.
        if (!file.exists()) {
            new AlertDialog.Builder(activity)
                    .setTitle(model.getTitle())
                    .setMessage(String.format(activity.getString(R.string.select_path_not_found), model.getSavePath()))
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Model.deleteModel(activity, model);
                            TorrentModel.change();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        } else {
            Intent intent = new Intent(activity, SelectFileActivity.class);
            // A non-empty initialPath switches the picker into file-open mode in onCreate.
            intent.putExtra("initialPath", model.getSavePath());
            intent.putExtra("highlightName", model.getTitle());
            activity.startActivityForResult(intent, ActivityResult.SelectFileActivity);
        }
    }

    /**
     * Returns the path only for this picker's request code. resultCode is not checked, and the
     * method returns null for other codes or missing data.
     */
    public static String getPath(int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityResult.SelectFileActivity && data != null) {
            return data.getStringExtra("path");
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isDark = SchemeSelectDialog.isSchemeDark(this);
        setTheme(isDark ? R.style.AppTheme_DarkActionBar : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_path);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            TopBar.changeTheme(this);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The MIME table must be loaded before the first listing, because the background task
        // reads mMimeTypes whenever file-open mode is off.
        loadMimeTypes();

        // The roots feed both the radio buttons and StorageInfo.check, which decides whether a
        // '..' row is offered.
        si = StorageInfo.getStorageList();

        // The folder-creation button in the shared layout is hidden here, since this screen only
        // picks files.
        findViewById(R.id.ivNewFolder).setVisibility(View.GONE);

        ivUp = (ImageView) findViewById(R.id.ivSaveToBtnBack);
        ivUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the parent of the shown folder. The button is enabled only when the last
                // listing was not a storage root.
                startNewTask(currentDir.getParentFile());
            }
        });

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.srcRadioGroup);
        int count = 0;
        // Only roots whose listFiles succeeds get a button. Buttons are labelled '# 0', '# 1' and
        // so on in list order, and each tag holds the folder to open.
        for (StorageInfo entry : si) {
            File file = new File(entry.path);
            if (file.listFiles() != null) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setTag(file);
                radioButton.setText("# " + (count++));
                radioGroup.addView(radioButton);
            }
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag read here may since have been replaced, by the default path or by an
                // external app dir, in the loop further down.
                RadioButton btn = (RadioButton) group.findViewById(checkedId);
                startNewTask((File) btn.getTag());
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        tvPath = (TextView) findViewById(R.id.TextViewPath);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Option option = (Option) listView.getAdapter().getItem(position);
                // Only rows built as files carry this description. Folders and the '..' row
                // navigate instead.
                if (option.getFileTypeDescriptionId() == R.string.select_path_torrent_file) {
                    if (mIsFileCmdMode) {
                        openFile(option.getPath());
                    } else {
                        selectFile(option.getPath());
                    }
                } else {
                    startNewTask(new File(option.getPath()));
                }
            }
        });

        // On a first launch, the intent's initialPath wins and turns on file-open mode; otherwise
        // the torrent folder from preferences is used. After recreation, the path, mode and
        // highlight come from the saved state.
        String defaultPath = "";
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                defaultPath = getIntent().getStringExtra("initialPath");
                mHighlightName = getIntent().getStringExtra("highlightName");
            }
            if (Utils.isStringEmpty(defaultPath)) {
                defaultPath = MediaGetPreferences.getTorrentSavePath(this);
            } else {
                mIsFileCmdMode = true;
            }
        } else {
            defaultPath = savedInstanceState.getString("path");
            mIsFileCmdMode = savedInstanceState.getBoolean("mIsFileCmdMode");
            mHighlightName = savedInstanceState.getString("highlightName");
        }

        setTitle(mIsFileCmdMode ? R.string.select_file_cmd_title : R.string.select_file_title);

        // external devices list
        ArrayList<String> extDirs = new ArrayList<>();
        // getExternalMediaDirs exists from API 21 and getExternalFilesDirs from API 19. Null
        // entries, for volumes that are not available, are skipped, and older versions leave the
        // list empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (File dir : getExternalMediaDirs()) if (dir != null) extDirs.add(dir.getPath());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (File dir : getExternalFilesDirs(null)) if (dir != null) extDirs.add(dir.getPath());
        }

        // point storage buttons at the current path or at the app's external dirs
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            File f = (File) radioGroup.getChildAt(i).getTag();
            RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
            // A button whose root occurs in the default path is checked and retargeted to that
            // path, for example root /storage/emulated/0 with default
            // /storage/emulated/0/Torrents. Checking it fires the listener, which already starts a
            // listing there.
            if (defaultPath != null && defaultPath.contains(f.getPath())) {
                rb.setTag(new File(defaultPath));
                rb.setChecked(true);
            } else if (!extDirs.isEmpty()) {
                // Any other root is pointed at the app's own external folder on that volume, if
                // one starts with the root's path. When several match, the last one wins.
                for (String extDir : extDirs) if (extDir.startsWith(f.getPath())) rb.setTag(new File(extDir));
            }
        }

        // This explicit start covers the case where no button matched, and it cancels any listing
        // that setChecked started above.
        startNewTask(new File(defaultPath));
    }

    private void openFile(String fileName) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is looked up from the extension. Any exception from startActivity, such as
        // no app accepting the intent, shows a toast instead.
        String mimeType = myMime.getMimeTypeFromExtension(Utils.getFileExt(fileName));
        newIntent.setDataAndType(Uri.fromFile(new File(fileName)), mimeType);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(newIntent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.select_file_not_open, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the three values that onCreate reads back. currentDir is always set by the
        // startNewTask call at the end of onCreate.
        outState.putString("path", currentDir.getPath());
        outState.putBoolean("mIsFileCmdMode", mIsFileCmdMode);
        if (!Utils.isStringEmpty(mHighlightName)) {
            outState.putString("highlightName", mHighlightName);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // Up in the action bar closes the screen without setting a result.
            case android.R.id.home:
                finish();
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * currentDir changes at once, while the list keeps showing the old folder until the new
     * listing posts.
     */
    private void startNewTask(File file) {
        currentDir = file;
        if (dirTask != null) dirTask.cancel(true);
        dirTask = new FillCurrentDirTask();
        // execute runs tasks one at a time on AsyncTask's serial executor.
        dirTask.execute(file);
    }

    /**
     * Lists one folder off the main thread. A null result, meaning the folder could not be listed,
     * closes the activity.
     */
    private class FillCurrentDirTask extends AsyncTask<File, Void, List<Option>> {
        @Override
        protected List<Option> doInBackground(File... taskDir) {
            // listFiles gives null when the path is not a readable directory, and that null passes
            // straight through as the result.
            File[] dirs = taskDir[0].listFiles();
            List<Option> dir = (dirs == null) ? null : new ArrayList<Option>();

            if (dirs != null) {
                List<Option> fls = new ArrayList<Option>();
                try {
                    // An exception stops the scan but keeps the rows gathered so far.
                    for (File ff : dirs) {
                        // Readable folders become folder rows. Everything else, including
                        // unreadable folders, becomes a file row in file-open mode, and otherwise
                        // only when the MIME table maps the name to application/x-bittorrent.
                        if (ff.isDirectory() && ff.canRead()) {
                            dir.add(new Option(ff.getName(), R.string.select_path_folder, ff.getAbsolutePath(), R.drawable.ic_list_item_folder));
                        } else if (mIsFileCmdMode) {
                            fls.add(new Option(ff.getName(), R.string.select_path_torrent_file, ff.getAbsolutePath(), R.drawable.ic_file_small));
                        } else if (mMimeTypes.getMimeType(ff.getName()).equals("application/x-bittorrent")) {
                            fls.add(new Option(ff.getName(), R.string.select_path_torrent_file, ff.getAbsolutePath(), R.drawable.ic_list_item_torrent_file));
                        }
                    }
                } catch (Exception e) {
                }
                // Folders and files are sorted separately in Option's natural order, and files are
                // then appended after all folders.
                Collections.sort(dir);
                Collections.sort(fls);

                dir.addAll(fls);

                // Unless StorageInfo.check reports the path as a storage root, a '..' row pointing
                // at the parent goes first.
                if (!StorageInfo.check(si, taskDir[0].getPath())) {
                    dir.add(0, new Option("..", R.string.select_path_parent, taskDir[0].getParent(), R.drawable.ic_list_item_folder));
                    levelUpFlag = true;
                } else {
                    levelUpFlag = false;
                }
            }
            return dir;
        }

        @Override
        protected void onPostExecute(List<Option> result) {
            if (result != null) {
                listView.setAdapter(new FileArrayAdapter(SelectFileActivity.this, R.layout.list_item_file, result, mHighlightName));
                // currentDir is read here, so the label shows the latest navigation.
                tvPath.setText(currentDir.getPath());
                if (levelUpFlag) ivUp.setEnabled(true); else ivUp.setEnabled(false);
            } else {
                finish();
            }
        }
    }

    /**
     * Parses res/xml/mimetypes into the lookup table. A parse or read error ends onCreate with a
     * RuntimeException.
     */
    private void loadMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);

        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

    private void selectFile(String filePath) {
        Intent intent = new Intent();
        intent.putExtra("path", filePath);
        // getPath does not check resultCode, so the path reaches the caller even with this code.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }
}
