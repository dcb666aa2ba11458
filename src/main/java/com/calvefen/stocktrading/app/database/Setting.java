/*
 * Maps the Settings table to a model with one integer Name column, keyed by "_id".
 */
package com.calvefen.stocktrading.app.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Settings", id = "_id")
public class Setting extends Model {
    @Column(name = "Name")
    public int name;

    public Setting (){

    }
}
