package com.norrador.taxiapp.premium.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.database.WSHelper;

class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {

    final MapActivity activity;
    /**
     * Must be set before execute; it keys both the cache lookup and the download.
     */
    String url;

    ImageDownloadTask(MapActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        // Stays null when the cache misses and the two-minute wait blocks a download.
        Bitmap result = null;
        long now = System.currentTimeMillis();
        try {
            // First check to see if we already have the image in the cache
            result = (Bitmap) activity.imageCache.get(url);

            // If not in cache, download it unless the last download was
            // less than 2 minutes ago
            if (result == null && (activity.pictureLookupTime == 0 || now - activity
                    .pictureLookupTime > 120000)) {
                // The time is stamped before downloading, so a failed download also waits 120000
                // ms (2 min) before the next try.
                activity.pictureLookupTime = now;
                WSHelper svc = WSHelper.getInstance();

                result = svc.downloadImage(url);
            }
        } catch (Exception ex) {
            AppUtil.logException(ex, "MapActivity.DownloadImageTask.doInBackground");
        }

        return result;
    }

    @Override
    protected void onPostExecute(Bitmap img) {
        try {
            if (img != null) {
                activity.driverPhoto.setImageBitmap(img);
                if (activity.imageCache.get(url) == null) {
                    // Don't recache images that were found in the cache
                    activity.imageCache.put(url, img);
                }
            }
        } catch (Exception ex) {
            AppUtil.logException(ex, "MapActivity.DownloadImageTask.onPostExecute");
        }
    }
}
