/*
 * Lets the user pick a writable folder to save torrents in and returns its path. Navigation runs
 * through startNewTask, which records currentDir and probes whether a folder can be created there.
 * That probe toggles the warning label and the new-folder button, and the method then starts a
 * background listing of readable subfolders on the thread pool. The finished listing replaces the
 * list adapter, path label, up-button state and free-space text. The save menu item repeats the
 * write probe before finishing with the path in the "path" extra. Storage roots appear as radio
 * buttons, which are shown only when there are at least two.
 */
package com.obsatec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatec.android.file.FileArrayAdapter;
import com.obsatec.android.file.Option;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.utils.StorageInfo;
import com.obsatec.android.utils.TorrentUtils;
import com.brimevo.browser.R;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.utils.ActivityResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectPathActivity extends CustomTorrentActivity {

    private ListView listView;
    private TextView tvPath;
    private File currentDir;
    private FillCurrentDirTask dirTask;
    private ImageView ivUp;
    private RadioGroup radioGroup;
    private List<StorageInfo> si;

    private boolean levelUpFlag = false;

    /**
     * Label shown when the write probe fails for currentDir.
     */
    private TextView cantSaveMsg;

    /**
     * Enabled only when the write probe succeeds for currentDir.
     */
    private ImageView ivNewFolder;

    private TextView mFreeSpaceTextView;

    /**
     * Opens the picker at the saved torrent folder from preferences. The chosen path returns
     * through onActivityResult and getPath.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent(activity, SelectPathActivity.class);
        activity.startActivityForResult(intent, ActivityResult.SelectPathActivity);
    }

    /**
     * Only this picker's request code counts. resultCode is ignored, and the method returns null
     * for other codes or missing data.
     */
    public static String getPath(int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityResult.SelectPathActivity && data != null) {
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

        mFreeSpaceTextView = (TextView)findViewById(R.id.freeSpaceTextView);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            TopBar.changeTheme(this);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        si = StorageInfo.getStorageList();

        ivNewFolder = (ImageView) findViewById(R.id.ivNewFolder);

        ivNewFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText input = new EditText(SelectPathActivity.this);
                input.setMaxLines(1);
                new AlertDialog.Builder(SelectPathActivity.this)
                        .setTitle(R.string.dialog_title_create_folder)
                        .setMessage(R.string.dialog_message_enter_folder_name)
                        .setView(input)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Editable value = input.getText();
                                // The new folder is created inside currentDir under the typed
                                // name, and the folder is listed again so it appears. mkdir's
                                // result is not checked, so a failed create simply relists the
                                // folder unchanged.
                                File newFolder = new File(currentDir, value.toString());
                                newFolder.mkdir();
                                startNewTask(currentDir);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }
        });

        ivUp = (ImageView) findViewById(R.id.ivSaveToBtnBack);
        ivUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewTask(currentDir.getParentFile());
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.srcRadioGroup);
        int count = 0;
        // Each root whose listFiles succeeds gets a button, labelled by StorageInfo.getDisplayName
        // and tagged with its folder.
        for (StorageInfo entry : si) {
            File file = new File(entry.path);
            if (file.listFiles() != null) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setTag(file);
                radioButton.setText(entry.getDisplayName(SelectPathActivity.this));
                count++;
                radioGroup.addView(radioButton);
            }
        }
        // The storage block is shown only with two or more usable roots, since with one there is
        // nothing to switch.
        findViewById(R.id.block1).setVisibility(count > 1 ? View.VISIBLE : View.GONE);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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
                // Every row is a folder or '..', so each tap navigates.
                startNewTask(new File(option.getPath()));
            }
        });

        cantSaveMsg = (TextView) findViewById(R.id.cantSaveLabel);

        String defaultPath;
        // A first launch starts at the preference path; after recreation, it starts at the folder
        // saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            defaultPath = MediaGetPreferences.getTorrentSavePath(this);
        } else {
            defaultPath = savedInstanceState.getString("path");
        }

        // external devices list
        ArrayList<String> extDirs = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (File dir : getExternalMediaDirs()) if (dir != null) extDirs.add(dir.getPath());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (File dir : getExternalFilesDirs(null)) if (dir != null) extDirs.add(dir.getPath());
        }

        // point storage buttons at the current path or at the app's external dirs
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            File f = (File) radioGroup.getChildAt(i).getTag();
            RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
            // A button whose root occurs in the default path is checked and retargeted there;
            // checking it fires the listener, which starts a listing. Other roots move to the
            // app's external folder on their volume, if one exists.
            if (defaultPath != null && defaultPath.contains(f.getPath())) {
                rb.setTag(new File(defaultPath));
                rb.setChecked(true);
            } else if (!extDirs.isEmpty()) {
                for (String extDir : extDirs) if (extDir.startsWith(f.getPath())) rb.setTag(new File(extDir));
            }
        }

        // This explicit start covers the case where no button matched, and it cancels any listing
        // that setChecked started.
        startNewTask(new File(defaultPath));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // currentDir is set by startNewTask during onCreate, so it is present when state is saved.
        outState.putString("path", currentDir.getPath());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_path_menu, menu);
        return true;
    }

    private void startNewTask(File file) {
        currentDir = file;
        // The write probe runs on the main thread, before the listing starts, and it decides the
        // warning label and the new-folder button.
        if (!testFolder(SelectPathActivity.this, file.getPath())) {
            cantSaveMsg.setVisibility(View.VISIBLE);
            ivNewFolder.setEnabled(false);
        } else {
            cantSaveMsg.setVisibility(View.GONE);
            ivNewFolder.setEnabled(true);
        }
        if (dirTask != null) dirTask.cancel(true);
        dirTask = new FillCurrentDirTask();
        // With the thread pool, a cancelled listing that is still stuck in listFiles does not hold
        // up the new one.
        dirTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentDir);
    }

    /**
     * Probes write access by creating '<package name>.testfolder' inside the path and deleting it
     * at once. The method returns false whenever mkdir fails, including when that folder already
     * exists.
     */
    public static boolean testFolder(Context context, String pathToFolder) {
        String testFolderName = context.getApplicationContext().getPackageName() + ".testfolder";
        File testFolder = new File(pathToFolder + "/" + testFolderName);
        if (testFolder.mkdir()) {
            testFolder.delete();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.save_menu_item:
                // Write access is checked again at save time. Without it, a toast appears and the
                // screen stays open.
                if (testFolder(SelectPathActivity.this, currentDir.getPath())) {
                    Intent intent = new Intent();
                    intent.putExtra("path", currentDir.getPath());
                    // getPath reads only the request code and the data, so the path reaches the
                    // caller despite RESULT_CANCELED.
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                } else {
                    Toast.makeText(
                            SelectPathActivity.this,
                            getResources().getString(R.string.select_path_no_rights),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    private class FillCurrentDirTask extends AsyncTask<File, Void, List<Option>> {
        /**
         * Per-task flag, written in doInBackground and read in onPostExecute of the same task. It
         * shadows the activity's field of the same name.
         */
        private boolean levelUpFlag = false;
        @Override
        protected List<Option> doInBackground(File... taskDir) {
            // null when the folder is unreadable or not a directory; a null result closes the
            // activity.
            File[] dirs = taskDir[0].listFiles();
            List<Option> dir = (dirs == null) ? null : new ArrayList<Option>();

            if (dirs != null) {
                try {
                    for (File ff : dirs) {
                        // Only readable folders are listed. Files and unreadable folders are left
                        // out, so folders are the only thing to pick.
                        if (ff.isDirectory() && ff.canRead()) {
                            dir.add(new Option(ff.getName(), R.string.select_path_folder, ff.getAbsolutePath(), R.drawable.ic_list_item_folder));
                        }
                    }
                } catch (Exception e) {
                }
                Collections.sort(dir);

                // Unless StorageInfo.check reports the path as a storage root, a '..' row pointing
                // at the parent is put first after sorting.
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
                String path = currentDir.getPath();
                listView.setAdapter(new FileArrayAdapter(SelectPathActivity.this, R.layout.list_item_file, result, ""));
                tvPath.setText(path);
                if (levelUpFlag) ivUp.setEnabled(true); else ivUp.setEnabled(false);
                // The string's '|1' placeholder is replaced by the free space that TorrentUtils
                // reports for the shown path.
                mFreeSpaceTextView.setText(getString(R.string.torrent_available_size).replace("|1", TorrentUtils.getFreeSpaceByPath(SelectPathActivity.this, path)));
            } else {
                // A folder that could not be listed ends the screen with no result set.
                finish();
            }
        }
    }
}
