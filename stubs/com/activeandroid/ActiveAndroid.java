// Stand-in for the ActiveAndroid ORM, which no registry serves here: the database and model tables.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;

public final class ActiveAndroid {
    private static SQLiteDatabase sDatabase;

    public static void initialize(Context context, Class<?>... models) {
        sDatabase = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        for (Class<?> type : models) {
            Table table = type.getAnnotation(Table.class);
            String sql = "CREATE TABLE IF NOT EXISTS " + table.name() + " (" + table.id() + " INTEGER PRIMARY KEY";
            for (Field field : type.getFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    // Any field that is not a String gets an INTEGER column here, while
                    // ActiveAndroid gives float and double fields REAL columns.
                    sql += ", " + column.name() + (field.getType() == String.class ? " TEXT" : " INTEGER");
                }
            }
            sDatabase.execSQL(sql + ")");
        }
    }

    public static SQLiteDatabase getDatabase() {
        return sDatabase;
    }
}
