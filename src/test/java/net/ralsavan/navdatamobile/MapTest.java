/*
 * Checks the markers the map shows through the filter dialog: only ticked types inside the visible
 * region appear, each with its type's icon, and each type's info window fills its own fields.
 */
package net.ralsavan.navdatamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class MapTest extends AppTestCase {
	@Test
	public void filterShowsTickedTypesInsideTheVisibleRegion() {
		launch();
		moveTo(37.62, -122.38, 11);
		// No type is ticked at first, so nothing shows.
		assertEquals(Collections.emptyList(), shown());

		filter("VOR", "APT");
		assertEquals(Arrays.asList("KSFO", "SFO"), shown());
		assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.vor_icon), marker("SFO").getIcon());
		assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.airport_icon2), marker("KSFO").getIcon());

		moveTo(37.72, -122.22, 11);
		// Moving the camera swaps the markers for those of the new region.
		assertEquals(Arrays.asList("KOAK", "OAK"), shown());

		Marker kept = marker("KOAK");
		// A tap toggles, so this unticks VOR and keeps APT.
		filter("VOR");
		assertEquals(Arrays.asList("KOAK"), shown());
		// assertSame proves the KOAK marker survived the filter change as the same object rather
		// than being added again.
		assertSame(kept, marker("KOAK"));

		filter("APT");
		assertEquals(Collections.emptyList(), shown());
	}

	@Test
	public void infoWindowsShowEachTypesFields() {
		launch();
		moveTo(37.55, -122.2, 9);
		filter("NDB", "VOR", "FIX", "ILS", "APT");

		marker("SFO").showInfoWindow();
		assertEquals(Arrays.asList("SAN FRANCISCO", "SFO", "115.8"), Arrays.asList(text(R.id.name), text(R.id.identifier), text(R.id.frequency)));
		marker("HAF").showInfoWindow();
		assertEquals(Arrays.asList("HALF MOON BAY", "HAF", "347.0"), Arrays.asList(text(R.id.name), text(R.id.identifier), text(R.id.frequency)));
		marker("KSFO").showInfoWindow();
		assertEquals(Arrays.asList("SAN FRANCISCO INTL (KSFO)", "13.0"), Arrays.asList(text(R.id.name), text(R.id.elevation)));
		marker("ISFO").showInfoWindow();
		assertEquals(Arrays.asList("28L", "109.55", "ISFO", "104.0", "13.0"), Arrays.asList(text(R.id.runway), text(R.id.frequency), text(R.id.identifier), text(R.id.heading), text(R.id.elevation)));
		marker("ISJC").showInfoWindow();
		assertEquals("304.0", text(R.id.heading));
		marker("MENLO").showInfoWindow();
		// A fix's window is only checked to be open.
		assertTrue(marker("MENLO").isInfoWindowShown());
	}
}
