/*
 * Tests the flight plan panel through its UI: adding the selected marker's point, reordering by
 * drag and removing by swipe, clearing on confirmation, and sliding the panel with its toggle.
 * Each test reads the plan back twice, as rows bound by the list's adapter and as the blue line on
 * the map, and the two must agree. elapse advances the main looper's clock so animations and the
 * long-press timeout finish without real waiting.
 */
package net.ralsavan.navdatamobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class PlanTest extends AppTestCase {
	private void add(String... identifiers) {
		for (String identifier : identifiers) {
			// Opening a marker's info window makes it the selected marker, which Add point then
			// appends.
			marker(identifier).showInfoWindow();
			menu(R.id.action_add_point);
		}
	}

	private void showPlanPoints() {
		moveTo(37.55, -122.2, 9);
		filter("VOR", "FIX", "APT");
	}

	private static void elapse(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void addPointAppendsTheSelectedMarkerAndOpensThePanel() {
		launch();
		// With no marker selected, Add point adds nothing and the panel stays hidden.
		menu(R.id.action_add_point);
		assertEquals(Collections.emptyList(), planRows());
		assertEquals(View.GONE, activity.findViewById(R.id.left_drawer).getVisibility());

		showPlanPoints();
		add("SFO", "MENLO", "KPAO");
		// With no position yet every distance and heading is 0, and the first point is the current
		// destination, marked *.
		assertEquals(Arrays.asList("*SFO 115.8 0.0 0", "MENLO 0.0 0", "KPAO 0.0 0"), planRows());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.left_drawer).getVisibility());
		assertEquals(Arrays.asList(marker("SFO").getPosition(), marker("MENLO").getPosition(), marker("KPAO").getPosition()), line(Color.BLUE));
	}

	@Test
	@Config(qualifiers = "h800dp") // room for the rows, away from the list's edge where a drag scrolls it
	public void dragReordersAndSwipeRemovesRows() {
		launch();
		showPlanPoints();
		add("SFO", "MENLO", "KPAO");
		// Lets the panel's layout settle so the list has child rows to touch.
		elapse(100);
		RecyclerView list = activity.findViewById(R.id.FPList);
		View first = list.getChildAt(0);
		// Touches aim at the middle of the first row.
		float x = first.getWidth() / 2F, y = first.getHeight() / 2F;

		// Hold the first row, then drag it below the second: it stays held until released.
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for a second passes the long-press timeout, which starts the ItemTouchHelper
		// drag.
		elapse(1000);
		for (int i = 1; i <= 10; i++) {
			// Ten steps of 15% of a row's height move the finger 1.5 rows down, past the second
			// row's middle so the two rows swap.
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + i * first.getHeight() * 0.15F, 0));
			elapse(20);
		}
		// LTGRAY marks the row as picked up while it is held.
		assertEquals(Color.LTGRAY, ((ColorDrawable) first.getBackground()).getColor());
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5F, 0));
		elapse(1000);
		// Released, the row's colour is back to 0, fully transparent.
		assertEquals(0, ((ColorDrawable) first.getBackground()).getColor());
		assertEquals(Arrays.asList("*MENLO 0.0 0", "SFO 115.8 0.0 0", "KPAO 0.0 0"), planRows());
		assertEquals(Arrays.asList(marker("MENLO").getPosition(), marker("SFO").getPosition(), marker("KPAO").getPosition()), line(Color.BLUE));

		// Swipe the first row away to the right, once the screen has drawn the dropped row in place.
		list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
		down = SystemClock.uptimeMillis();
		// The swipe starts at x 10 and moves right in ten steps of 8% of the list width, ending at
		// 80%, well past the default swipe threshold of half the width.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			elapse(10);
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() * 0.08F, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10 + list.getWidth() * 0.8F, y, 0));
		elapse(1000);
		// MENLO was first after the drag, so the swipe removes it and SFO becomes current.
		assertEquals(Arrays.asList("*SFO 115.8 0.0 0", "KPAO 0.0 0"), planRows());
		assertEquals(Arrays.asList(marker("SFO").getPosition(), marker("KPAO").getPosition()), line(Color.BLUE));
	}

	@Test
	public void cleanEmptiesListAndRouteOnYesOnly() {
		launch();
		showPlanPoints();
		add("SFO", "MENLO");
		List<String> area = shown();
		menu(R.id.clean_fp);
		// No keeps both rows and both points of the line.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, planRows().size());
		assertEquals(2, line(Color.BLUE).size());

		menu(R.id.clean_fp);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Collections.emptyList(), planRows());
		assertEquals(Collections.emptyList(), line(Color.BLUE));
		assertEquals(area, shown()); // the map's own markers stay
	}

	@Test
	public void toggleSlidesThePanelByThePointsListAndBack() {
		launch();
		showPlanPoints();
		add("SFO");
		elapse(100);
		View panel = activity.findViewById(R.id.left_drawer);
		// The panel is expected to move left by exactly the points list's width.
		int width = activity.findViewById(R.id.flightPlanPoints).getWidth();
		activity.findViewById(R.id.fpToggle).performClick();
		elapse(1000);
		assertEquals(-width, panel.getTranslationX(), 0);
		activity.findViewById(R.id.fpToggle).performClick();
		elapse(1000);
		assertEquals(0, panel.getTranslationX(), 0);
	}
}
