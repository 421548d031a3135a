package com.norrador.taxiapp.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.AppTest;
import com.norrador.taxiapp.premium.customui.SlidingLayer;
import com.norrador.taxiapp.premium.dialogs.ChoiceDialog;
import com.norrador.taxiapp.premium.dialogs.DialogResultListener;
import com.norrador.taxiapp.premium.dialogs.ProgressDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The slide menu of MenuActivity: the drawer button opens it, a drag or a chosen item closes it. */
public class SlidingMenuTest extends AppTest {

	@Test
	public void drawerOpensAndClosesAndTellsTheMenu() throws Exception {
		// TripListActivity serves as a MenuActivity here. settle() lets layout give the layer its
		// width.
		ActivityController<TripListActivity> controller = Robolectric.buildActivity(TripListActivity.class).setup();
		settle();
		TripListActivity activity = controller.get();
		SlidingLayer layer = (SlidingLayer) activity.findViewById(R.id.slidingLayer);
		View background = activity.findViewById(R.id.menuBgView);
		// The width must be above 0 because the closed position is -width.
		assertTrue(layer.getWidth() > 0);
		assertClosed(layer, background);

		// the drawer button slides it open; the menu's background fades in
		click(activity, R.id.imgBtnDrawer);
		slide();
		assertOpen(layer, background);

		// a short drag toward its side springs back, a longer one closes it
		drag(layer, layer.getWidth() / 5f);
		assertOpen(layer, background);
		drag(layer, layer.getWidth() / 2f);
		assertClosed(layer, background);

		// opened again, it stays open when the activity is recreated
		click(activity, R.id.imgBtnDrawer);
		slide();
		// The open state must survive recreation.
		activity = controller.recreate().get();
		layer = (SlidingLayer) activity.findViewById(R.id.slidingLayer);
		background = activity.findViewById(R.id.menuBgView);
		assertOpen(layer, background);

		// choosing an item closes it and goes there (Home: back to the main screen, the screens above it closed)
		touch(MenuTest.item(activity, "Home"));
		slide();
		assertClosed(layer, background);
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP closes the screens above the main screen.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void dialogsOutliveARecreatedActivityWithTheirChoice() {
		// The dialogs are shown through the fragment manager, so they are restored with the
		// recreated Host.
		ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
		ProgressDialogFragment.newInstance(1, false).show(controller.get().getFragmentManager(), "dlg_progress");
		ChoiceDialog choice = ChoiceDialog.newInstance(7);
		choice.addOption("10455 Armstrong St");
		choice.addOption("4400 University Dr");
		choice.show(controller.get().getFragmentManager(), "dlg_choose");
		// The option is picked before recreation and confirmed after it, so the index must outlive
		// the old activity.
		shadowOf(dialog(controller.get(), "dlg_choose")).clickOnItem(1);
		Host host = controller.recreate().get();
		assertNotNull(fragment(host, "dlg_progress"));
		press(host, "dlg_choose", DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, host.chosen);
	}

	/** A screen that keeps the option index its dialogs report. */
	public static class Host extends Activity implements DialogResultListener {
		/**
		 * -1 means no result has arrived.
		 */
		int chosen = -1;

		@Override
		public void onDialogResult(int dlgId, int resultId, int index) {
			chosen = index;
		}
	}

	private static void slide() {
		// 800 ms lets the slide animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
	}

	private static void assertOpen(SlidingLayer layer, View background) {
		assertTrue(layer.isOpened());
		// Open means a translation of 0 within half a pixel. Closed means -width.
		assertEquals(0f, layer.getTranslationX(), 0.5f);
		assertEquals(View.VISIBLE, background.getVisibility());
	}

	private static void assertClosed(SlidingLayer layer, View background) {
		assertFalse(layer.isOpened());
		assertEquals(-layer.getWidth(), layer.getTranslationX(), 0.5f);
		assertEquals(View.INVISIBLE, background.getVisibility());
	}

	/** Drags the layer toward its side (left) from a point right of the menu panel, and lets go. */
	private static void drag(SlidingLayer layer, float distance) {
		// The drag starts 5 px inside the layer's right edge. For example, with a width of 300 and
		// a fifth-width drag, it runs from x 295 to 235.
		float x = layer.getWidth() - 5f;
		long now = SystemClock.uptimeMillis();
		layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x - distance, 100, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x - distance, 100, 0));
		slide();
	}
}
