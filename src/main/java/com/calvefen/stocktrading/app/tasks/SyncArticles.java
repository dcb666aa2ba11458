/*
 * Downloads articles newer than the latest stored publish date on a background thread and merges
 * them into the local Articles table, then reports the outcome on the event bus. doInBackground
 * makes the request synchronously, takes the "data" array from the JSON body and maps each element
 * to an Article with Gson. It then updates rows whose remote id already exists and inserts the
 * rest. onPostExecute runs on the main thread once that work ends and posts an UpdateEvent that
 * carries the success flag.
 */
package com.calvefen.stocktrading.app.tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvefen.stocktrading.app.database.Article;
import com.calvefen.stocktrading.app.rest.ApiService;
import com.calvefen.stocktrading.app.rest.RestClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class SyncArticles extends AsyncTask<Void, Void, Void> {
    private final String LOG_TAG = SyncArticles.class.getSimpleName();
    private RestClient restClient;
    private ApiService server;
    private Boolean success = true;

    public SyncArticles(String feedServer, String authKey) {
        restClient = new RestClient(feedServer, authKey);
    }

    @Override
    protected Void doInBackground(Void... params) {
        server = restClient.getApiService();
        // With an empty table getLastDate returns 0, and that value is sent as the date query.
        int lastUpdate = Article.getLastDate();
        ArrayList<Article> articles = new ArrayList<Article>();
        try {
            Response response = server.articlesList(lastUpdate);
            Gson gson = new Gson();
            // The body is cast to TypedByteArray and decoded with the platform default charset; a
            // body of another type throws here and is caught below, which leaves the list empty.
            String jstring = new String(((TypedByteArray) response.getBody()).getBytes());
            JsonParser parser = new JsonParser();
            JsonElement e = parser.parse(jstring);
            JsonObject object = e.getAsJsonObject();
            JsonElement data = object.get("data");
            JsonArray jArray = data.getAsJsonArray();
            for (JsonElement obj : jArray) {
                articles.add(gson.fromJson(obj, Article.class));
            }
        } catch (Exception e) {
            // The failure is posted in the UpdateEvent; articles parsed so far are still stored
            success = false;
        }
        for (Article article : articles) {
            if (Article.existsArticle(article.id)) {
                // Only the content fields are copied onto the stored row, so its row id and its
                // local favorite and read flags are kept.
                Article oldArticle = Article.getArticle(article.id);
                int oldArticleDate = 0;
                int articleDate = article.publishDate;
                if (articleDate >= oldArticleDate) {
                    oldArticle.title = article.title;
                    oldArticle.text = article.text;
                    oldArticle.publishDate = article.publishDate;
                    oldArticle.thumb = article.thumb;
                    oldArticle.images = article.images;
                    oldArticle.save();
                }
            } else {
                article.save();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);
        EventBus.getDefault().post(new UpdateEvent(success));
    }
}
