/*
 * Scrolls the booking screen's scroll view down to the bottom of its first child; it reads
 * laid-out positions, so it belongs on the UI thread after layout.
 */
package com.norrador.taxiapp.premium.activity;

import android.widget.ScrollView;

import com.norrador.taxiapp.fyc.R;

class ScrollToBottomTask implements Runnable
{
	final BookTripActivity activity;
	
	ScrollToBottomTask(BookTripActivity activ)
	{
		activity = activ;
	}
	
	
    public void run()
    {
        final ScrollView sv = (ScrollView)activity.findViewById(R.id.scrollView1);
        // Scroll to the bottom
        sv.scrollTo(0, sv.getChildAt(0).getBottom());
    }
}
