/*
 * Declares an empty class with no fields or methods.
 */
package com.calvefen.stocktrading.app.database;

public class ServerResponse {

}
