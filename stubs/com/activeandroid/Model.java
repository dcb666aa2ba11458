// Stand-in for ActiveAndroid's Model, which no registry serves here: a row of the table that the
// subclass's @Table names, its @Column fields stored on Android's SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;

public abstract class Model {
    private Long mId;

    /**
     * Returns nothing in this stub, while ActiveAndroid's save returns the row id.
     */
    public final void save() {
        Table table = getClass().getAnnotation(Table.class);
        ContentValues values = new ContentValues();
        values.put(table.id(), mId);
        try {
            for (Field field : getClass().getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    values.putObject(column.name(), field.get(this));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        mId = ActiveAndroid.getDatabase().replaceOrThrow(table.name(), null, values);
    }

    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex(getClass().getAnnotation(Table.class).id()));
        try {
            for (Field field : getClass().getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    int index = cursor.getColumnIndex(column.name());
                    Class<?> type = field.getType();
                    // Fields that are neither String nor Boolean are read as int here;
                    // ActiveAndroid reads each by its own type, such as long or double.
                    field.set(this, type == String.class ? cursor.getString(index)
                            : type == Boolean.class ? (Object) (cursor.getInt(index) != 0) : cursor.getInt(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
