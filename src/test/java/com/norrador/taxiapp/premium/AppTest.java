package com.norrador.taxiapp.premium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import dispatch.DispatchServer;

/**
 * Base of the app's tests: the app runs in Robolectric against the dispatch stand-in, to which the
 * "taxiapp.server" setting points it; the app's background tasks run on threads that settle() waits for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static DispatchServer server;
	private static final AtomicInteger pending = new AtomicInteger();
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = DispatchServer.start(0);
		}
		System.setProperty("taxiapp.server", server.address());
	}

	@Before
	public void trackTasks() {
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			pending.incrementAndGet();
			pool.execute(() -> {
				try {
					command.run();
				} finally {
					pending.decrementAndGet();
				}
			});
		});
	}

	/** Runs the main looper and the background tasks until neither has work left (delayed posts wait). */
	protected static void settle() {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pending.get() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				if (pending.get() == 0) {
					return;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("background tasks did not finish");
	}

	/** Starts an activity as Android does (create, start, resume) and lets its work settle. */
	protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		settle();
		return activity;
	}

	protected static <T extends Activity> T launch(Class<T> activityClass) {
		return launch(activityClass, null);
	}

	/** Follows the activity that the given one started last, as Android would. */
	protected static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Clicks the view with the given id and lets what it starts settle. */
	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}
}
