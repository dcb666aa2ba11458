// Stand-in for ActiveAndroid's query builder, which no registry serves here: SELECT * from a model's
// table, the where arguments bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Select {
    private Class<? extends Model> mType;
    private String mClauses = "";
    private String[] mArguments;

    /**
     * Returns this Select here, while ActiveAndroid's from returns a separate From builder that
     * carries where, orderBy, limit and execute.
     */
    public Select from(Class<? extends Model> type) {
        mType = type;
        return this;
    }

    public Select where(String clause, Object... args) {
        mClauses += " WHERE " + clause;
        mArguments = Arrays.stream(args).map(String::valueOf).toArray(String[]::new);
        return this;
    }

    public Select orderBy(String orderBy) {
        mClauses += " ORDER BY " + orderBy;
        return this;
    }

    public Select limit(int limit) {
        mClauses += " LIMIT " + limit;
        return this;
    }

    public <T extends Model> List<T> execute() {
        List<T> models = new ArrayList<T>();
        String table = mType.getAnnotation(Table.class).name();
        try (Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM " + table + mClauses, mArguments)) {
            while (cursor.moveToNext()) {
                T model = (T) mType.getDeclaredConstructor().newInstance();
                model.loadFromCursor(cursor);
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return models;
    }

    public <T extends Model> T executeSingle() {
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }
}
