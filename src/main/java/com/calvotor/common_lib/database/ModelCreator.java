/*
 * Builds each Model row through Model.buildFromCursor and keeps the class given at construction so
 * ModelCursor can pass it back in through getClassName.
 */
package com.calvotor.common_lib.database;

import android.database.Cursor;

public class ModelCreator<T extends Model> implements CursorCreator<T> {

    private Class mClassName;

    public ModelCreator(Class<T> className) {
        mClassName = className;
    }

    @Override
    public T createFromCursor(Cursor cursor, Class<T> cls) {
        return Model.buildFromCursor(cursor, cls);
    }

    @Override
    public Class getClassName() {
        return mClassName;
    }
}
