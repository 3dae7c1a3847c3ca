/*
 * Runs SearchResults for a query and checks its rows, then follows a picked result back to the map
 * in two ways: a new NavMap launched with the result's intent, and the running NavMap receiving it
 * as a new intent. Both times the map must centre on the result, show only its marker and open its
 * info window.
 */
package net.ralsavan.navdatamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTestCase {
	private SearchResults search(String query) {
		// An ACTION_SEARCH intent carrying the query under SearchManager.QUERY, as a search widget
		// sends it.
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query).setClass(context, SearchResults.class);
		return Robolectric.buildActivity(SearchResults.class, intent).setup().get();
	}

	/** Each row as the list shows it: the text, then the frequency where it is visible. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// The null check makes a list without an adapter read as no rows.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView frequency = row.findViewById(R.id.frequency);
			rows.add(((TextView) row.findViewById(R.id.idloc)).getText() + (frequency.getVisibility() == View.VISIBLE ? " " + frequency.getText() : ""));
		}
		return rows;
	}

	@Test
	public void pickedResultOpensTheMapOnItWithItsWindow() {
		launch();
		SearchResults results = search("JOSE");
		// Rows show the name and identifier in brackets, and a frequency only for types that have
		// one: the ILS shows 111.1, the airport none.
		assertEquals(Arrays.asList("SAN JOSE INTL (ISJC) 111.1", "SAN JOSE INTL (KSJC)"), rows(results.getListView()));

		results.getListView().performItemClick(null, 0, 0);
		Intent picked = shadowOf(results).getNextStartedActivity();
		// Picking a result starts the map activity and finishes the results screen.
		assertTrue(results.isFinishing());

		// A new map screen: the result arrives before its map is ready.
		launch(picked);
		CameraPosition camera = map.getCameraPosition();
		assertEquals(37.3530, camera.target.latitude, 1e-9);
		assertEquals(-121.9140, camera.target.longitude, 1e-9);
		// The result is shown at zoom 10.
		assertEquals(10, camera.zoom, 0);
		assertEquals(Arrays.asList("ISJC"), shown());
		assertTrue(marker("ISJC").isInfoWindowShown());
		assertEquals("304.0", text(R.id.heading));
	}

	@Test
	public void rowsShowEachTypesColumnsAndNoMatchGivesNone() {
		launch();
		assertEquals(Arrays.asList("SAUSALITO (SAU) 116.2"), rows(search("SAU").getListView()));
		assertEquals(Arrays.asList("HALF MOON BAY (HAF) 347.0", "HALF MOON BAY (KHAF)"), rows(search("half moon").getListView()));
		// Two fixes share the name MENLO and both are listed.
		assertEquals(Arrays.asList("MENLO", "MENLO"), rows(search("MENLO").getListView()));
		assertEquals(Arrays.asList(), rows(search("XYZZY").getListView()));
	}

	@Test
	public void resultForTheRunningMapCentresAtOnce() {
		launch();
		moveTo(37.62, -122.38, 11);
		filter("APT");
		SearchResults results = search("SAUSALITO");
		results.getListView().performItemClick(null, 0, 0);
		// newIntent hands the picked intent to the existing activity instead of creating another.
		controller.newIntent(shadowOf(results).getNextStartedActivity());
		idle();

		assertEquals(37.8554, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(Arrays.asList("SAU"), shown());
		assertEquals("SAUSALITO", text(R.id.name));
	}
}
