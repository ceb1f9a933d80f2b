/*
 * Lets the user pick a page for the tablo, either from a grid of history entries, from a search
 * over them, or by typing an address, and hands the choice back to the caller. History is loaded
 * newest first and fed to both adapters, and the text field decides which adapter the list shows.
 * Every route ends in mClickListener, which puts url, title, bitmapResId and an optional bitmap
 * into the result intent. It then finishes with RESULT_CANCELED as the result code.
 */
package com.brimevo.browser.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.res.ResourcesCompat;

import com.brimevo.browser.R;
import com.brimevo.browser.adapter.TabloEditorAdapter;
import com.brimevo.browser.adapter.TabloEditorSearchAdapter;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.utils.ActivityResult;
import com.brimevo.browser.utils.AddressBarUtils;
import com.calvotor.common_lib.database.LoaderCallbackContainer;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

public class TabloEditorActivity extends AppActivity {

    TabloEditorAdapter mTabloEditorAdapter;
    TabloEditorSearchAdapter mTabloEditorSearchAdapter;
    /**
     * History rows from the loader. This stays null until the first load completes, so a search
     * typed before then passes null to the search adapter.
     */
    private ArrayList<HistoryModel> mModels = null;
    private ListView mListView;
    private EditText mEditText;

    /**
     * The caller reads the chosen page from the returned intent's extras, not from the result
     * code.
     */
    public static void show(Activity activity) {
        // Request code ActivityResult.TabloEditorActivity identifies this result in the caller.
        activity.startActivityForResult(new Intent(activity.getApplicationContext(), TabloEditorActivity.class), ActivityResult.TabloEditorActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place before any view is
        // inflated.
        SchemeSelectDialog.setActivityTheme(this);
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            TopBar.changeTheme(this);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_tablo_editor);

        mTabloEditorAdapter = new TabloEditorAdapter();
        // Grid columns are 8 or 6 on tablets and 6 or 4 on phones, using the larger value in
        // landscape.
        if (Utils.isTablet(this))
            mTabloEditorAdapter.setColCount(Utils.isLandscape(this) ? 8 : 6);
        else
            mTabloEditorAdapter.setColCount(Utils.isLandscape(this) ? 6 : 4);
        mTabloEditorAdapter.setOnItemClickListener(mClickListener);

        mTabloEditorSearchAdapter = new TabloEditorSearchAdapter();
        // Both adapters report picks through the same listener, so a grid tap and a search tap end
        // the activity the same way.
        mTabloEditorSearchAdapter.setOnItemClickListener(mClickListener);

        mEditText = (EditText) findViewById(R.id.edit_text);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows the full grid with no clear icon. Any text re-filters the
                // loaded history with that text and swaps in the search list.
                if (Utils.isStringEmpty(mEditText.getText().toString())) {
                    mListView.setAdapter(mTabloEditorAdapter);
                    showClearDrawable(false);
                } else {
                    mTabloEditorSearchAdapter.setData(mModels, mEditText.getText().toString());
                    mListView.setAdapter(mTabloEditorSearchAdapter);
                    showClearDrawable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Lifting a touch within 30 dp of the field's right edge, where showClearDrawable places
        // the clear icon, empties the field, and the watcher above then brings the grid back.
        // Returning false lets the field handle the touch as usual.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() >= (mEditText.getWidth() - Utils.DPtoPixels(TabloEditorActivity.this, 30)))
                        mEditText.setText("");
                }
                return false;
            }
        });

        // Key-up of Enter or Back submits the typed text. Returning false leaves the key to its
        // normal handling as well.
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
                        onEnterClick();
                    }
                }
                return false;
            }
        });

        showClearDrawable(false);

        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setDividerHeight(0);

        // Picks the adapter that matches any text already in the field.
        if (Utils.isStringEmpty(mEditText.getText().toString())) {
            mListView.setAdapter(mTabloEditorAdapter);
        } else {
            mListView.setAdapter(mTabloEditorSearchAdapter);
        }

        // Loads all HistoryModel rows ordered by date, newest first, using the activity's hashCode
        // as the loader id. Each completion refreshes both adapters with the current filter text.
        new LoaderCallbackContainer<HistoryModel>(this, getLoaderManager(), hashCode(), HistoryModel.class, null, "date DESC") {
            @Override
            public void onLoadComplete(ArrayList<HistoryModel> models) {
                mModels = models;
                mTabloEditorAdapter.setData(TabloEditorActivity.this, models);
                mTabloEditorSearchAdapter.setData(models, mEditText.getText().toString());
            }
        };


        // The field becomes clickable and focusable 1500 ms after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.setClickable(true);
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
            }
        }, 1500);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Keeps the left, top and bottom drawables and sets or clears only the right one.
     */
    private void showClearDrawable(boolean show) {
        mEditText.setCompoundDrawablesWithIntrinsicBounds(
                mEditText.getCompoundDrawables()[0],
                mEditText.getCompoundDrawables()[1],
                show ? ResourcesCompat.getDrawable(getResources(), R.drawable.url_clear, null) : null,
                mEditText.getCompoundDrawables()[3]);
    }

    /**
     * Empty text does nothing. Otherwise the text is turned into an address, its host becomes the
     * title, and a null icon with resource id 0 is passed.
     */
    private void onEnterClick() {
        String query = mEditText.getText().toString();
        if (Utils.isStringEmpty(query))
            return;

        String url = AddressBarUtils.buildAddress(query);
        String hint = AddressBarUtils.getHost(query);
        mClickListener.itemClick(url, hint, null, 0);
    }

    /**
     * Callback shared by both adapters and onEnterClick.
     */
    public interface OnItemClickListener {
        void itemClick(String url, String title, Bitmap icon, int resId);
    }

    /**
     * Ends the activity with the chosen page. The bitmap extra is only added when an icon exists,
     * so callers must allow it to be missing, while bitmapResId is always present.
     */
    private OnItemClickListener mClickListener = new OnItemClickListener() {
        @Override
        public void itemClick(String url, String title, Bitmap bitmap, int resId) {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("bitmapResId", resId);
            if (bitmap != null)
                intent.putExtra("bitmap", bitmap);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };
}
