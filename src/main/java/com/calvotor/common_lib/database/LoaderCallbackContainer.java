/*
 * Loads a list of one Model subclass through the platform LoaderManager and hands it to a subclass
 * as an ArrayList. The longest constructor saves the query, arguments and sort order, then
 * restarts the loader with the given id. onCreateLoader builds the loader from those fields
 * through Model.getLoader. onLoadFinished turns the delivered ModelCursor into a list for
 * onLoadComplete. start and stop forward to the loader only while one exists.
 */
package com.calvotor.common_lib.database;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class LoaderCallbackContainer<T extends Model> implements LoaderManager.LoaderCallbacks<ModelCursor<T>> {

    private Context mContext;
    private Class mClassName;
    private String mQuery;
    private String[] mArgs;
    private String mSortOrder;

    Loader<ModelCursor<T>> mLoader;

    /**
     * The shorter constructors pass null for the query, the arguments and the sort order they
     * leave out.
     */
    public LoaderCallbackContainer(Context context, LoaderManager manager, int loaderId, Class<T> className) {
        this(context, manager, loaderId, className, null, null);
    }

    public LoaderCallbackContainer(Context context, LoaderManager manager, int loaderId, Class<T> className, String query) {
        this(context, manager, loaderId, className, query, null);
    }

    public LoaderCallbackContainer(Context context, LoaderManager manager, int loaderId, Class<T> className, String query,
                                   String sortOrder) {
        this(context, manager, loaderId, className, query, null, sortOrder);
    }

    public LoaderCallbackContainer(Context context, LoaderManager manager, int loaderId, Class<T> className, String query,
                                   String[] args, String sortOrder) {
        // restartLoader calls back into onCreateLoader, which reads these fields, so they are all
        // assigned before it; the loader is given the application context rather than the
        // caller's.
        mContext = context.getApplicationContext();
        this.mClassName = className;
        this.mQuery = query;
        this.mArgs = args;
        this.mSortOrder = sortOrder;

        manager.restartLoader(loaderId, null, this);
    }

    @Override
    public Loader<ModelCursor<T>> onCreateLoader(int id, Bundle args) {
        mLoader = Model.getLoader(mContext, mClassName, mQuery, mArgs, mSortOrder);
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<ModelCursor<T>> loader, ModelCursor<T> data) {
        onLoadComplete(data.getListModel());
    }

    @Override
    public void onLoaderReset(Loader<ModelCursor<T>> loader) {
        // After a reset, start and stop do nothing until onCreateLoader runs again.
        this.mLoader = null;
    }

    public void start() {
        if (mLoader != null) {
            mLoader.startLoading();
        }
    }

    public void stop() {
        if (mLoader != null) {
            mLoader.stopLoading();
        }
    }

    public abstract void onLoadComplete(ArrayList<T> data);

}
