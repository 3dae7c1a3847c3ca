/*
 * Base for the app's Robolectric tests: before each test it deletes the waypoints database file,
 * and its helpers launch NavMap, capture the GoogleMap once the map fragment hands it over, and
 * drive the toolbar menu and the latest dialog as a user would. After each action the helpers
 * drain the main looper, so tests read views only after posted work has run. Other helpers turn
 * screen state into plain values, such as marker identifiers, the points of lines of one colour
 * and the flight plan rows, ready for assertEquals. launch must come before any helper that uses
 * activity or map.
 */
package net.ralsavan.navdatamobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.ralsavan.navdatamobile.data.DatabaseHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts NavMap as the launcher does and lets a test act as its user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected Context context;
	/**
	 * Set by launch and null until then, like activity and map.
	 */
	protected ActivityController<NavMap> controller;
	protected NavMap activity;
	protected GoogleMap map;

	@Before
	public void freshDevice() {
		context = RuntimeEnvironment.getApplication();
		// A device has the app's database folder; Robolectric does not.
		new File(DatabaseHelper.DATABASE_PATH).mkdirs();
		// Removing the saved waypoints file means no test sees points stored by an earlier one.
		new File(DatabaseHelper.DATABASE_PATH + "waypoints.sqlite").delete();
	}

	protected SharedPreferences settings() {
		return context.getSharedPreferences(NavMap.APP_SETTINGS_KEY, Context.MODE_PRIVATE);
	}

	protected void launch() {
		launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	protected void launch(Intent intent) {
		// setup() takes the activity through create, start, postCreate, resume and visible in
		// order.
		controller = Robolectric.buildActivity(NavMap.class, intent).setup();
		activity = controller.get();
		idle();
		SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
		// The map arrives by callback; the second idle lets that callback run so map is set when
		// launch returns.
		fragment.getMapAsync(googleMap -> map = googleMap);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for work of other threads that reaches the main thread. */
	protected static void until(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps, about five seconds, draining the main looper
		// each round so results posted from background threads are delivered; the final assertTrue
		// fails the test if the condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	protected void menu(int id) {
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		// Fails the test if the menu did not perform an action for that id, for example when the
		// item is missing.
		assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
		idle();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static String dialogMessage() {
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	protected static void press(int button) {
		// Acts on the most recent dialog only, so the dialog meant must be the last one opened.
		dialog().getButton(button).performClick();
		idle();
	}

	/** The identifiers of the markers on the map, sorted. */
	protected List<String> shown() {
		List<String> ids = new ArrayList<>();
		for (Marker m : map.getMarkers())
			ids.add(m.getTitle() == null ? "plane" : m.getTitle().contains("%") ? m.getTitle().split("%")[2] : m.getTitle());
		Collections.sort(ids);
		return ids;
	}

	protected Marker marker(String identifier) {
		for (Marker m : map.getMarkers())
			if (m.getTitle() == null ? identifier == null : m.getTitle().equals(identifier) || m.getTitle().contains("%" + identifier + "%"))
				return m;
		throw new AssertionError("no marker " + identifier);
	}

	/** The points of the lines of that colour on the map. */
	protected List<LatLng> line(int color) {
		List<LatLng> points = new ArrayList<>();
		for (Polyline p : map.getPolylines())
			if (p.getColor() == color)
				points.addAll(p.getPoints());
		return points;
	}

	/** The flight plan list's rows as it binds them: identifier (after * in the current destination's border), frequency where shown, distance, heading. */
	@SuppressWarnings("unchecked")
	protected List<String> planRows() {
		List<String> rows = new ArrayList<>();
		RecyclerView list = activity.findViewById(R.id.FPList);
		// The cast to a raw ViewHolder adapter lets each row be created with view type 0 and bound
		// directly, without the RecyclerView's layout, so rows off screen are read too.
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
			adapter.bindViewHolder(holder, i);
			View row = holder.itemView;
			String frequency = row.findViewById(R.id.idFreq).getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.idFreq)).getText() + " " : "";
			// The current destination's row is recognised by the resource its background came
			// from, card_border_current.
			String current = shadowOf(row.findViewById(R.id.screenLayout).getBackground()).getCreatedFromResId() == R.drawable.card_border_current ? "*" : "";
			rows.add(current + ((TextView) row.findViewById(R.id.idloc)).getText() + " " + frequency + ((TextView) row.findViewById(R.id.distanceTo)).getText() + " " + ((TextView) row.findViewById(R.id.headingTo)).getText());
		}
		return rows;
	}

	protected void moveTo(double lat, double lon, float zoom) {
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
	}

	/** Menu Filter, then a tap on each type given (ticking or unticking it), then OK. */
	protected void filter(String... types) {
		menu(R.id.action_filter);
		ListView list = dialog().getListView();
		for (String type : types)
			list.performItemClick(null, Arrays.asList("NDB", "VOR", "FIX", "ILS", "APT").indexOf(type), 0);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
