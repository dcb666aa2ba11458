/*
 * Runs once per process before any activity, service or receiver is created, so the Article and
 * Setting tables exist and the shared ImageLoader is set up before any screen or background job
 * touches them.
 */
package com.calvefen.stocktrading.app;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.calvefen.stocktrading.app.database.Article;
import com.calvefen.stocktrading.app.database.Setting;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Opens the database and the image loader for every activity and service. */
public class StockTradingApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this, Article.class, Setting.class);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
