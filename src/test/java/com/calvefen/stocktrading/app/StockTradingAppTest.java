/*
 * Runs the app's pieces under Robolectric against a local FeedServer started once for the class:
 * Article queries on hand-saved rows, SyncArticles storing and refreshing rows, RestClient's key
 * header, and the launcher's list, thumbnails and alarm path. Background results reach the test
 * through the main looper, so each test drains it after waiting. The test object subscribes to
 * EventBus only while a sync runs.
 */
package com.calvefen.stocktrading.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvefen.stocktrading.R;
import com.calvefen.stocktrading.app.articles.ArticlesActivity;
import com.calvefen.stocktrading.app.database.Article;
import com.calvefen.stocktrading.app.rest.ApiService;
import com.calvefen.stocktrading.app.rest.RestClient;
import com.calvefen.stocktrading.app.service.ArticleService;
import com.calvefen.stocktrading.app.tasks.SyncArticles;
import com.calvefen.stocktrading.app.tasks.UpdateEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import feed.FeedServer;

import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

@RunWith(RobolectricTestRunner.class)
public class StockTradingAppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String feedServer = context.getString(R.string.feed_server);
    private final String authKey = context.getString(R.string.auth_key);
    private UpdateEvent event;

    @BeforeClass
    public static void startFeedServer() throws Exception {
        try {
            // With no arguments FeedServer.main listens on loopback port 8731, reads
            // stubs/feed.json from the working directory and accepts only the key local-feed-key.
            FeedServer.main(new String[0]);
        } catch (BindException e) {
            // the README's stand-in is already listening
        }
    }

    private static void save(int id, String title, int publishDate) {
        Article article = new Article();
        article.id = id;
        article.title = title;
        article.publishDate = publishDate;
        article.save();
    }

    @Test
    public void articleQueriesFollowRemoteIdsDatesAndTitles() {
        assertEquals(0, Article.getLastDate());
        save(10, "Bonds", 300);
        save(100, "Copper", 200);
        save(9, "Apple", 100);
        assertEquals(300, Article.getLastDate());
        // Next and previous follow remote ids, not dates: in the order 100, 10, 9 the next after
        // 10 is 9, nothing follows 9, the one before 9 is 10 and nothing precedes 100.
        assertEquals(9, Article.getNextArticle(10).id);
        assertNull(Article.getNextArticle(9));
        assertEquals(10, Article.getPreviousArticle(9).id);
        assertNull(Article.getPreviousArticle(100));
        assertTrue(Article.existsArticle(100));
        assertFalse(Article.existsArticle(11));
        assertEquals("Copper", Article.getArticle(100).title);
        assertEquals("Apple", Article.getAllArticles().get(0).title);
    }

    public void onEvent(UpdateEvent event) {
        this.event = event;
    }

    /**
     * get waits for the task to finish, and idling the main looper then runs what it queued there;
     * if no UpdateEvent was posted, event stays null and the last line throws
     * NullPointerException.
     */
    private void sync(String server) throws Exception {
        event = null;
        EventBus.getDefault().register(this);
        new SyncArticles(server, authKey).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(this);
        assertEquals(server.equals(feedServer), event.success);
    }

    @Test
    public void syncStoresNewArticlesAndUpdatesStoredOnesInPlace() throws Exception {
        // Nothing normally listens on localhost port 1, so this sync must fail, report success
        // false and store no rows.
        sync("http://localhost:1");
        assertEquals(0, Article.getAllArticles().size());
        sync(feedServer);
        // Row 100 is changed locally between two syncs; the second sync must bring back the
        // server's title yet keep favorite and read, and still leave exactly the feed's three
        // rows.
        Article newest = Article.getArticle(100);
        newest.title = "stale";
        newest.favorite = newest.read = true;
        newest.save();
        sync(feedServer);
        assertEquals(3, Article.getAllArticles().size());
        newest = Article.getArticle(100);
        assertEquals("Chip makers <i>rally</i>", newest.title);
        assertTrue(newest.favorite && newest.read);
    }

    private static String body(Response response) {
        return new String(((TypedByteArray) response.getBody()).getBytes());
    }

    @Test
    public void apiCallsCarryTheAuthKey() {
        ApiService server = new RestClient(feedServer, authKey).getApiService();
        assertTrue(body(server.register("trader@example.com")).contains("trader@example.com"));
        assertTrue(body(server.recommendedApps()).contains("Market Clock"));
        // If the empty email reaches the server as an empty value, FeedServer's param pattern
        // needs one or more characters after the equals sign, finds none and answers 400.
        assertEquals(400, assertThrows(RetrofitError.class, () -> server.register("")).getResponse().getStatus());
        ApiService wrongKey = new RestClient(feedServer, "wrong").getApiService();
        assertEquals(401, assertThrows(RetrofitError.class, wrongKey::recommendedApps).getResponse().getStatus());
    }

    /**
     * Polls at most 100 times with 50 ms sleeps, about five seconds, draining the main looper
     * after each; on timeout it returns quietly and the caller's next assertion fails.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void launcherListsTheFeedWithThumbnailsThenTheAlarmsArticle() throws Exception {
        ArticlesActivity activity = Robolectric.buildActivity(ArticlesActivity.class).setup().get();
        ListAdapter list = activity.getListAdapter();
        idleUntil(() -> list.getCount() == 3);
        View row = list.getView(0, null, null);
        assertEquals("Chip makers rally", ((TextView) row.findViewById(R.id.list_item_articles_tvTitle)).getText().toString());
        row = list.getView(1, null, null);
        assertEquals("Rate-sensitive shares led the market...", ((TextView) row.findViewById(R.id.list_item_articles_tvPreview)).getText().toString());
        ImageView image = row.findViewById(R.id.list_item_articles_ivImage);
        // FeedServer's media path scales the image to a square 64 times d pixels wide, so d=1.0
        // asks for 64 by 64.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(image).contains("?url=file%3Astubs%2Fthumb2.png&d=1.0&t=thumb"));
        idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Sending the broadcast saved in the scheduled alarm's PendingIntent fires AlarmReceiver
        // now rather than after fifteen minutes; idling delivers it, and it must start
        // ArticleService.
        activity.sendBroadcast(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ArticleService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildIntentService(ArticleService.class, start).create().handleIntent();
        // The test runs on Robolectric's main thread, so EventBus calls onEventMainThread at once
        // and the list has re-queried before the count is checked.
        EventBus.getDefault().post(new UpdateEvent(true));
        assertEquals(4, list.getCount());
        list.getView(3, null, null);
    }
}
