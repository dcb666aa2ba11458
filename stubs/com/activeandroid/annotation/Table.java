// Stand-in for ActiveAndroid's @Table, which no registry serves here: the table name and its local key column.
package com.activeandroid.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();

    /**
     * Must be given in this stub; ActiveAndroid's Table defaults id to Id.
     */
    String id();
}
