/*
 * Loads a driver image for the rate dialog, taking it from the activity's imageCache when present
 * and downloading it otherwise, then sets it on the dialog on the UI thread. imageUrl must be set
 * before execute. This task writes the cache only after the image is shown, so its cache writes
 * happen on the UI thread.
 */
package com.norrador.taxiapp.premium.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.database.WSHelper;

class TripDetailsImageDownloadTask extends AsyncTask {

	final TripDetailsActivity activity;
	
	String imageUrl;
	
	TripDetailsImageDownloadTask(TripDetailsActivity activity) {
		this.activity = activity;
	}
	
	protected Bitmap loadBitmap(Void... params) {
		
		Bitmap bitmap = null;
		
		try {
			
			bitmap = (Bitmap) activity.imageCache.get(imageUrl);
			if (bitmap == null) {
				WSHelper ws = WSHelper.getInstance();
				bitmap = ws.downloadImage(imageUrl);
			}
			
		} 
		catch (Exception ex) {
			AppUtil.logException(ex, "TripDetailsActivity.DownloadImageTask.doInBackground");
		}
			
		return bitmap;
		
	}
	
	/**
	 * A null result, from a failed download or an exception, changes nothing; a URL that is
	 * already cached is not overwritten.
	 */
	protected void showBitmap(Bitmap result) {
		
		if (result == null)
			return;
		
		try {
			
			activity.rateDialog.setDriverImage(result);
						
			if (activity.imageCache.get(imageUrl) == null)
				activity.imageCache.put(imageUrl, result);
			
		}			
		catch (Exception ex) {
			AppUtil.logException(ex, "TripDetailsActivity.DownloadImageTask.onPostExecute");
		}
		
	}
	
	@Override
    protected Object doInBackground(Object... params) {
		return loadBitmap();
	}	
	
	@Override
    protected void onPostExecute(final Object result) {
		showBitmap((Bitmap) result);
	}
	
}
