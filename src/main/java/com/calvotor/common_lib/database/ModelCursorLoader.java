package com.calvotor.common_lib.database;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.calvotor.common_lib.utils.Utils;

/**
 * CursorLoader that delivers a ModelCursor whose models are already built (LoaderCallbackContainer
 * reads only the cache). It reloads when the provider notifies a change of the queried uri, and it
 * never delivers null: a failed query gives an empty cursor.
 */
public class ModelCursorLoader<T> extends AsyncTaskLoader<ModelCursor<T>> {

    private final ForceLoadContentObserver mObserver;

    private Uri mUri;
    private String[] mProjection;
    private String mSelection;
    private String[] mSelectionArgs;
    private String mSortOrder;
    private CursorCreator<T> mCreator;

    private ModelCursor<T> mCursor;

    public ModelCursorLoader(Context context, Uri uri, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder, CursorCreator<T> creator) {
        super(context);
        mObserver = new ForceLoadContentObserver();
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
        mCreator = creator;
    }

    @Override
    public ModelCursor<T> loadInBackground() {
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        if (cursor != null) {
            // Fills the window before the cursor is handed over, and watches the provider's uri.
            cursor.getCount();
            cursor.registerContentObserver(mObserver);
        } else {
            cursor = new MatrixCursor(new String[]{"_id"});
        }
        ModelCursor<T> modelCursor = new ModelCursor<T>(cursor, mCreator);
        modelCursor.fillCache();
        return modelCursor;
    }

    /**
     * The previous cursor is closed once the new one is delivered.
     */
    @Override
    public void deliverResult(ModelCursor<T> cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        ModelCursor<T> oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(ModelCursor<T> cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
