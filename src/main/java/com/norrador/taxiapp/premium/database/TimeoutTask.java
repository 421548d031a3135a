/*
 * Removes location requests after at most three minutes: run waits on a private lock, then calls
 * removeUpdates, and resume, called by removeUpdates, wakes it early. The resumed flag covers a
 * resume that comes before run starts waiting, so the wait is skipped.
 */
package com.norrador.taxiapp.premium.database;

import com.norrador.taxiapp.util.AppUtil;

class TimeoutTask implements Runnable {
	final MyLocation owner;
	private Object lock;
	private boolean waiting;
	private boolean resumed;
	
	public TimeoutTask(MyLocation myLocation) {
		this.owner = myLocation;
		lock = new Object();
		waiting = false;
	}
	
	public void resume() {
		try {
			synchronized(lock) {
				resumed = true;
				if (waiting)
	        		lock.notify();
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "StopTask.resume");
		}
	}
	
	@Override
	public void run() {
		try {
			
			AppUtil.log("Wait task started...");
   			
   			synchronized(lock) {
   				waiting = true;
				if (!resumed)
					lock.wait(180000);			// Wait up to 3 minutes before removing updates
				waiting = false;
				owner.removeUpdates();		// Stop requesting updates
				resumed = false;
     		}
			
			AppUtil.log("Wait task done...");
			
		} catch (Exception ex) {
			AppUtil.logException(ex, "StopTask.run");

		}
	}
}
