/*
 * Retrofit interface for three endpoints: a form-encoded email registration, an article list
 * filtered by a date query, and a recommended apps list, each returning the raw response.
 */
package com.calvefen.stocktrading.app.rest;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface ApiService {
    @FormUrlEncoded
    @POST("/register")
    Response register (@Field("email") String email);

    @GET("/articles")
    Response articlesList(@Query("date") int start);

    @GET("/recommendedApps")
    Response recommendedApps();
}
