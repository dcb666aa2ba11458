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

    public final void save() {
        Table table = getClass().getAnnotation(Table.class);
        ContentValues values = new ContentValues();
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
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insertOrThrow(table.name(), null, values);
        } else {
            ActiveAndroid.getDatabase().update(table.name(), values, table.id() + " = ?",
                    new String[]{mId.toString()});
        }
    }

    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(getClass().getAnnotation(Table.class).id()));
        try {
            for (Field field : getClass().getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                int index = cursor.getColumnIndexOrThrow(column.name());
                if (field.getType() == String.class) {
                    field.set(this, cursor.getString(index));
                } else if (field.getType() == Boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else {
                    field.setInt(this, cursor.getInt(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
