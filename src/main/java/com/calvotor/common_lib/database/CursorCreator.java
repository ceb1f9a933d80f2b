package com.calvotor.common_lib.database;

import android.database.Cursor;

/**
 * Builds one object from the cursor's current row. ModelCursor passes getClassName back into
 * createFromCursor.
 */
public interface CursorCreator<T> {

    T createFromCursor(Cursor cursor, Class<T> className);

    Class<T> getClassName();
}
