/*
 * Gives a framework PreferenceActivity the AppCompat action bar by routing content views, the menu
 * inflater, the title, configuration changes and lifecycle callbacks to one lazily created
 * AppCompatDelegate. onCreate sets an AppCompat theme, installs the delegate's view factory and
 * creates the delegate before the superclass creates the activity. Every other lifecycle override
 * calls the superclass first and then the delegate.
 */
package com.obsatec.android.preferences;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.brimevo.browser.R;
import com.brimevo.browser.dialog.SchemeSelectDialog;

/**
 * A PreferenceActivity that gets the AppCompat action bar through an AppCompatDelegate. Like
 * CustomTorrentActivity it applies the scheme's AppCompat theme first, which the delegate needs.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Created on first use by getDelegate and kept for the activity's lifetime; every delegate
     * call goes through that getter.
     */
    private AppCompatDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the delegate is first used, because AppCompatDelegate requires an AppCompat
        // theme; the dark scheme gets the dark action bar variant.
        setTheme(SchemeSelectDialog.isSchemeDark(this) ? R.style.AppTheme_DarkActionBar2 : R.style.AppTheme2);
        // Must come before super.onCreate: a LayoutInflater takes only one factory, and only
        // before any view is inflated.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    /**
     * Not an override; it exposes the AppCompat action bar alongside the framework's getActionBar.
     */
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Content goes into the delegate's layout rather than straight into the window, so the
        // AppCompat action bar stays above it; the other setContentView and addContentView
        // overrides do the same.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the AppCompat action bar's title in step with the activity title.
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDelegate().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        // Goes to the delegate, which owns the support action bar's menu, and does not call the
        // superclass.
        getDelegate().invalidateOptionsMenu();
    }

    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            // The null argument means no AppCompatCallback receives action mode events.
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }
}
