/*
 * Edits the title and URL of one home page entry, which is passed in as a parcelable HomePageModel
 * under the "model" extra. onCreate looks for the model in saved state first, then in the intent,
 * and fills both fields from it. On save, only fields that are non-empty and changed are copied
 * onto the model. The database is written only when at least one field changed, and the screen
 * closes either way.
 */
package com.brimevo.browser.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.brimevo.browser.R;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.model.HomePageModel;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

@SuppressLint("StaticFieldLeak")
public class EditHomePageActivity extends AppActivity {
    public static void show(Context context, final HomePageModel model) {
        final Intent intent = new Intent(context, EditHomePageActivity.class);
        intent.putExtra("model", model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_home_page);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            TopBar.changeTheme(this);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mTitleEditText = findViewById(R.id.edit_text);
        mUrlEditText = findViewById(R.id.edit_text2);

        // Both fields start empty and are filled only once a model is found.
        mTitleEditText.setText("");
        mUrlEditText.setText("");

        final Intent intent = getIntent();

        // After a recreation the model comes from the saved bundle. onSaveInstanceState writes it
        // only when mModel is non-null, so a null model falls back to the intent extra.
        if (null != savedInstanceState) {
            mModel = savedInstanceState.getParcelable("model");
        } else if (null != intent) {
            mModel = intent.getParcelableExtra("model");
        }
        if (null != mModel) {
            mTitleEditText.setText(mModel.getTitle());
            mUrlEditText.setText(mModel.getUrl());
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        if (null != mModel) {
            outState.putParcelable("model", mModel);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.save_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.save_menu_item:
                // Without a model nothing is written, but the screen still closes.
                if (mModel != null) {
                    final String title = mTitleEditText.getText().toString();
                    boolean isDirty = false;
                    // An empty field keeps its old value. For example, clearing the title and
                    // typing a new URL updates only the URL. If nothing differs, isDirty stays
                    // false and the database write is skipped.
                    if (!Utils.isStringEmpty(title) && !Utils.isStringsEquals(title, mModel.getTitle())) {
                        mModel.setTitle(title);
                        isDirty = true;
                    }

                    final String url = mUrlEditText.getText().toString();
                    if (!Utils.isStringEmpty(url) && !Utils.isStringsEquals(url, mModel.getUrl())) {
                        mModel.setUrl(url);
                        isDirty = true;
                    }

                    if (isDirty) {
                        Model.updateOrInsertModelInDb(mModel, this);
                    }
                }
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private EditText mTitleEditText;
    private EditText mUrlEditText;

    private HomePageModel mModel;
}
