/*
 * Binds rows of an article cursor to list items that show a title, a shortened plain-text preview
 * and a thumbnail. newView inflates the row layout and keeps its three child views in a holder
 * stored as the view's tag. bindView is called for each row with the cursor already positioned; it
 * reads that holder back, loads an Article from the current row and has the shared image loader
 * fetch the thumbnail through the media server.
 */
package com.calvefen.stocktrading.app.articles;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calvefen.stocktrading.R;
import com.calvefen.stocktrading.app.database.Article;

public class ArticleAdapter extends CursorAdapter {
    private final String LOG_TAG = ArticleAdapter.class.getSimpleName();
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private LayoutInflater mInflater;
    private String mDensity;
    private String mMediaServer;

    public ArticleAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();

        // Each view is cleared before loading so a recycled row does not keep the previous
        // article's image; images are cached on disk only and decoded as RGB_565, two bytes per
        // pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // Density comes from the system display metrics, so a 2x screen gives the string "2.0",
        // which is sent with every thumbnail request.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        mDensity = Float.toString(metrics.density);
        mMediaServer = context.getResources().getString(R.string.media_server);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.list_item_articles, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.title = view.findViewById(R.id.list_item_articles_tvTitle);
        holder.preview = view.findViewById(R.id.list_item_articles_tvPreview);
        holder.image = view.findViewById(R.id.list_item_articles_ivImage);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        Article article = new Article();
        article.loadFromCursor(cursor);
        holder.title.setText(Html.fromHtml(article.title));

        String clean_preview = Html.fromHtml(article.text).toString();
        // Title and preview together take about 90 characters
        int previewLength = Math.max(0, Math.min(clean_preview.length(), 90 - article.title.length()));
        // For a 30-character title and a 200-character preview this keeps 60 characters; a title
        // of 90 or more characters keeps none, and the ellipsis is added even when the whole
        // preview fits.
        holder.preview.setText(clean_preview.substring(0, previewLength) + "...");
        // The thumbnail path is URL-encoded so that it travels as a single query parameter.
        String image_url = mMediaServer + "?url=" + Uri.encode(article.thumb) + "&d=" + mDensity + "&t=thumb";
        imageLoader.displayImage(image_url, holder.image, options);
    }

    static class ViewHolder {
        public TextView title;
        public TextView preview;
        public ImageView image;
    }
}
