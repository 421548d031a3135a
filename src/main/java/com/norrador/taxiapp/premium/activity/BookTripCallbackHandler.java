/*
 * Handles messages posted back to the booking screen and acts only on code 2, a finished geocoder
 * lookup. Stripped or empty SearchResults fall back to a background zip lookup (task type 8), kept
 * as the activity's current task. Otherwise the first address's postal code is stored and the
 * booking flow advances, or a failed service check is shown when that code is null.
 */
package com.norrador.taxiapp.premium.activity;

import android.os.Handler;
import android.os.Message;

import com.norrador.taxiapp.premium.data.SearchResults;
import com.norrador.taxiapp.util.AppUtil;

import java.lang.ref.WeakReference;
import java.util.Objects;

class BookTripCallbackHandler extends Handler
{
	private final WeakReference activityRef;

	BookTripCallbackHandler(BookTripActivity activity)
	{
		activityRef = new WeakReference(activity);
	}

	public void handleMessage(final Message msg) {
		try {
			// The activity is held weakly, so this may be null; the exception that follows is
			// logged by the catch below.
			final BookTripActivity act = (BookTripActivity) activityRef.get();
			String zipCode;
			switch (msg.what) {
			case 2: // geocoder lookup finished
				final SearchResults sr = (SearchResults) msg.obj;
				if (sr.isStripped() || sr.getCount() == 0)
				{
					// try web service (zip lookup)
					act.currentTask = new BookTripWebServiceTask(Objects.requireNonNull(act), 8);
					act.currentTask.execute(new Void[]{null});
				} else {
					zipCode = sr.getAddresses().get(0).getPostalCode();
					if (zipCode != null) {
						act.updateZipCode(zipCode);
						act.runNextStep();
					} else
						act.showServiceCheckFailed(false, true);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			AppUtil.logException(e, "BookTripActivity.CallbackHandler.handleMessage");
		}
	}
}
