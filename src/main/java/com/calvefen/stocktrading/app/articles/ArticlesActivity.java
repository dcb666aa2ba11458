/*
 * On each creation it starts one SyncArticles run against the feed server and schedules a
 * repeating broadcast to ArticleService.AlarmReceiver, first fifteen minutes from now and then
 * every fifteen minutes. Any UpdateEvent, not only one from this sync and whatever its success,
 * makes onEventMainThread re-run the query and swap the cursor on the main thread. The activity
 * receives events only between onCreate and onDestroy.
 */
package com.calvefen.stocktrading.app.articles;

import android.app.AlarmManager;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;

import com.activeandroid.ActiveAndroid;
import com.calvefen.stocktrading.R;
import com.calvefen.stocktrading.app.service.ArticleService;
import com.calvefen.stocktrading.app.tasks.SyncArticles;
import com.calvefen.stocktrading.app.tasks.UpdateEvent;

import de.greenrobot.event.EventBus;

/**
 * Launcher: the stored articles newest first, refreshed after each sync.
 */
public class ArticlesActivity extends ListActivity {
    private ArticleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ArticleAdapter(this, queryArticles(), 0);
        setListAdapter(mAdapter);
        EventBus.getDefault().register(this);
        new SyncArticles(getString(R.string.feed_server), getString(R.string.auth_key)).execute();
        // The same request code and intent give the same PendingIntent on every onCreate, so
        // AlarmManager replaces the earlier alarm instead of adding one; ELAPSED_REALTIME does not
        // wake a sleeping device.
        Intent alarm = new Intent(this, ArticleService.AlarmReceiver.class);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(UpdateEvent event) {
        mAdapter.changeCursor(queryArticles());
    }

    private Cursor queryArticles() {
        return ActiveAndroid.getDatabase().rawQuery("SELECT * FROM Articles ORDER BY PublishDate DESC", null);
    }
}
