package com.calvefen.stocktrading.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calvefen.stocktrading.R;
import com.calvefen.stocktrading.app.database.Article;
import com.calvefen.stocktrading.app.rest.ApiService;
import com.calvefen.stocktrading.app.rest.RestClient;
import com.calvefen.stocktrading.app.tasks.SyncArticles;
import com.calvefen.stocktrading.app.tasks.UpdateEvent;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;
import feed.FeedServer;

import java.net.BindException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/** Jobs 2 (sync) and 6 (API calls) against the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String feedServer = context.getString(R.string.feed_server);
    private final ApiService server = new RestClient(feedServer, context.getString(R.string.auth_key)).getApiService();
    private UpdateEvent event;

    /** Starts the feed stand-in unless another test class, or the README's command, already did. */
    @BeforeClass
    public static void startFeedServer() throws Exception {
        try {
            FeedServer.main(new String[0]);
        } catch (BindException e) {
            // already listening
        }
    }

    public void onEvent(UpdateEvent event) {
        this.event = event;
    }

    private void sync(String feedServer) throws Exception {
        event = null;
        EventBus.getDefault().register(this);
        new SyncArticles(feedServer, context.getString(R.string.auth_key)).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(this);
        assertTrue(event.success);
    }

    @Test
    public void syncStoresNewArticlesThenUpdatesStoredOnesInPlace() throws Exception {
        sync(feedServer);
        assertEquals(3, Article.getAllArticles().size());
        Article newest = Article.getArticle(100);
        newest.title = "stale";
        newest.favorite = true;
        newest.read = true;
        newest.save();

        sync(feedServer);
        assertEquals(3, Article.getAllArticles().size());
        newest = Article.getArticle(100);
        assertEquals("Chip makers <i>rally</i>", newest.title);
        assertTrue(newest.favorite && newest.read);
    }

    @Test
    public void syncWithTheServerDownStoresNothingButPostsTheEvent() throws Exception {
        sync("http://localhost:1");
        assertEquals(0, Article.getAllArticles().size());
    }

    private static String data(Response response) {
        String body = new String(((TypedByteArray) response.getBody()).getBytes());
        return new JsonParser().parse(body).getAsJsonObject().get("data").toString();
    }

    @Test
    public void apiCallsReachTheFeedServer() {
        assertTrue(data(server.register("trader@example.com")).contains("\"trader@example.com\""));
        assertTrue(data(server.recommendedApps()).contains("\"Market Clock\""));
    }

    @Test
    public void apiRefusesAnEmptyEmailAndAWrongAuthKey() {
        assertEquals(400, assertThrows(RetrofitError.class, () -> server.register("")).getResponse().getStatus());
        ApiService wrongKey = new RestClient(feedServer, "wrong").getApiService();
        assertEquals(401, assertThrows(RetrofitError.class, wrongKey::recommendedApps).getResponse().getStatus());
    }
}
