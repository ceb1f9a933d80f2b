/*
 * Wraps a cursor and turns its rows into model objects through a CursorCreator, caching each built
 * object by row position so a row is converted once. getModel builds the row at the current
 * position. getModel(int) builds any position and moves the cursor back afterwards. fillCache
 * walks every row from the first so getListModel can read the cache in position order.
 */
package com.calvotor.common_lib.database;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.util.SparseArray;

import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

public class ModelCursor<T> extends CursorWrapper {

    /**
     * Sized to the row count; it is null only when no cursor was wrapped.
     */
    private final SparseArray<T> mCache;
    private final CursorCreator<T> mFactory;

    public ModelCursor(Cursor cursor, CursorCreator<T> creator) {
        super(cursor);
        if (cursor != null) {
            mCache = new SparseArray<T>(cursor.getCount());
        } else {
            mCache = null;
        }
        mFactory = creator;
    }

    @Override
    public void close() {
        mCache.clear();
        super.close();
    }

    public final T getModel() {
        final Cursor cursor = getWrappedCursor();
        if (cursor == null) {
            return null;
        }
        final int position = cursor.getPosition();
        T entity;
        if ((entity = mCache.get(position)) != null) {
            return entity;
        } else {
            entity = mFactory.createFromCursor(cursor, mFactory.getClassName());
            mCache.put(position, entity);
            return entity;
        }
    }

    public final T getModel(int position) {
        final Cursor cursor = getWrappedCursor();
        if (cursor == null) {
            return null;
        }
        final int oldPosition = cursor.getPosition();
        T entity;
        if ((entity = mCache.get(position)) != null) {
            return entity;
        } else {
            cursor.moveToPosition(position);
            entity = mFactory.createFromCursor(cursor, mFactory.getClassName());
            mCache.put(position, entity);
            // Going back to the saved position keeps a caller that iterates with moveToNext on its
            // own row.
            cursor.moveToPosition(oldPosition);
            return entity;
        }
    }

    public final ArrayList<T> getListModel() {
        ArrayList<T> list = new ArrayList<T>();

        if (mCache == null) {
            return list;
        } else if (mCache.size() == 0) {
            return list;
        }
        // Reads keys 0 to size-1, which matches a cache filled by fillCache: with five rows the
        // list holds rows 0 through 4 in order.
        for (int i = 0; i < mCache.size(); i++) {
            list.add(mCache.get(i));
        }
        return list;
    }

    @Override
    public Uri getNotificationUri() {
        return null;
    }

    final void fillCache() {
        try {
            final Cursor cursor = getWrappedCursor();
            if (cursor == null) {
                return;
            }
            if (cursor.moveToFirst()) {
                do {
                    getModel();
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure while walking the rows is only logged, so the cache may hold fewer rows
            // than the cursor.
            Utils.printStackTrace(e);
        }
    }

}
