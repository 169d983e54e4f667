/*
 * Downloads two images on a background thread, then on the UI thread passes both to the activity's
 * addItem in the order of the urls given; a slot is null when its download or decode failed.
 */
package com.obmevia.diary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a comment's avatar and picture, then hands both to the comment map (null where one failed). */
public class CommentImageTask extends AsyncTask<String, Void, Bitmap[]> {
    private final DetailPageActivity activity;

    public CommentImageTask(DetailPageActivity activity) {
        this.activity = activity;
    }

    private static Bitmap fetch(String url) {
        try {
            // Each fetch opens its own connection with 20-second connect and read timeouts; any
            // exception, including a malformed url, yields null.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            InputStream in = c.getInputStream();
            // BitmapFactory returns null for data it cannot decode, and that null reaches addItem
            // as well.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected Bitmap[] doInBackground(String... urls) {
        // urls must hold at least two entries; the two downloads run one after the other, not in
        // parallel.
        return new Bitmap[]{fetch(urls[0]), fetch(urls[1])};
    }

    @Override
    protected void onPostExecute(Bitmap[] bitmaps) {
        activity.addItem(bitmaps[0], bitmaps[1]);
    }
}
