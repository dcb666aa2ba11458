/*
 * Builds the Retrofit adapter once and hands out the same ApiService proxy on every getApiService
 * call; the key is fixed per instance, so another key needs another RestClient.
 */
package com.calvefen.stocktrading.app.rest;

import retrofit.RestAdapter;

/**
 * ApiService on the feed server; every request carries the auth key as its Authorization header.
 */
public class RestClient {
    private ApiService apiService;

    public RestClient(String feedServer, final String authKey) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(feedServer)
                .setRequestInterceptor(request -> request.addHeader("Authorization", authKey))
                .build();
        apiService = restAdapter.create(ApiService.class);
    }

    public ApiService getApiService() {
        return apiService;
    }
}
