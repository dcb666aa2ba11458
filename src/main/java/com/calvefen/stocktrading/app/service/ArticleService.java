/*
 * Runs as an IntentService that a broadcast starts through AlarmReceiver. onHandleIntent runs on
 * the service's worker thread. It builds a REST client from the feed server and auth key
 * resources, then saves one new Article with a random remote id, a random title and a fixed image
 * address.
 */
package com.calvefen.stocktrading.app.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvefen.stocktrading.R;
import com.calvefen.stocktrading.app.database.Article;
import com.calvefen.stocktrading.app.rest.ApiService;
import com.calvefen.stocktrading.app.rest.RestClient;

import java.util.Random;

public class ArticleService extends IntentService {
    private final String LOG_TAG = ArticleService.class.getSimpleName();
    private RestClient restClient;
    private ApiService server;

    public ArticleService() {
        super("ArticleService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        restClient = new RestClient(getString(R.string.feed_server), getString(R.string.auth_key));
        server = restClient.getApiService();
        Article article = new Article();
        // nextInt(10000) gives 0 to 9999, so adding one puts the stored id between 1 and 10000.
        article.id = new Random().nextInt(10000)+1;
        article.title = "Foo hello World i "+new Random().nextInt();
        article.images = "http://www.dailywm.com/assets/thumbs/th_1831_1.jpg";
        article.save();
        Log.d(LOG_TAG, "Recibiendo mensajes");
    }

    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast starts the service again, and the IntentService handles queued
            // intents one at a time.
            Intent sendIntent = new Intent(context, ArticleService.class);
            context.startService(sendIntent);
        }
    }
}
