/*
 * Exercises FlightPlan with three markers, SFO, MENLO and KSJC, and a position given through
 * updatePosition, checking the distance and heading to each point, which point is the current
 * destination and how the route splits into passed, active and future points. It then checks that
 * swap and removePoint reorder those values and keep the split consistent.
 */
package net.ralsavan.navdatamobile;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.ralsavan.navdatamobile.data.FlightPlan;

import org.junit.Test;

public class FlightPlanTest extends AppTestCase {
	private final LatLng sfo = new LatLng(37.6195, -122.3738), menlo = new LatLng(37.4636, -122.1536), ksjc = new LatLng(37.3626, -121.9290);

	private FlightPlan planAt(double lat, double lon) {
		launch();
		FlightPlan plan = new FlightPlan();
		for (LatLng point : Arrays.asList(sfo, menlo, ksjc))
			plan.addPoint(map.addMarker(new MarkerOptions().position(point)));
		Location position = new Location("test");
		position.setLatitude(lat);
		position.setLongitude(lon);
		plan.updatePosition(position);
		return plan;
	}

	private static List<String> legs(FlightPlan plan) {
		return Arrays.asList(plan.getDistanceTo(0) + " " + plan.getHeadingTo(0), plan.getDistanceTo(1) + " " + plan.getHeadingTo(1));
	}

	@Test
	public void positionSetsDistancesBearingsAndActiveLeg() {
		FlightPlan plan = planAt(37.5416, -122.2637);
		// The position lies halfway between SFO and MENLO, 7.0 from each, with bearing 312 back to
		// SFO and 132 on to MENLO, so MENLO at index 1 is the destination.
		assertEquals(Arrays.asList("7.0 312", "7.0 132"), legs(plan));
		assertEquals(1, plan.getCurrentDestination());
		assertEquals(Collections.emptyList(), plan.getPassedPoints());
		assertEquals(Arrays.asList(sfo, menlo), plan.getActivePoints());
		assertEquals(Arrays.asList(menlo, ksjc), plan.getFuturePoints());

		plan.swap(0, 1);
		assertEquals(Arrays.asList(menlo, sfo, ksjc), plan.getPoints());
		assertEquals(Arrays.asList("7.0 132", "7.0 312"), legs(plan));
		plan.removePoint(0);
		assertEquals(Arrays.asList(sfo, ksjc), plan.getPoints());
		assertEquals("7.0 312", legs(plan).get(0));
	}

	@Test
	public void removingPointsBehindTheActiveLegKeepsTheRouteDrawable() {
		FlightPlan plan = planAt(37.41, -122.04);
		// Beyond MENLO near KSJC, the last point becomes the destination and nothing is left in
		// the future.
		assertEquals(2, plan.getCurrentDestination());
		assertEquals(Arrays.asList(sfo, menlo), plan.getPassedPoints());
		assertEquals(Arrays.asList(menlo, ksjc), plan.getActivePoints());
		assertEquals(Collections.emptyList(), plan.getFuturePoints());

		plan.removePoint(0);
		plan.removePoint(0);
		// With only KSJC left, the passed part still holds that one point rather than none.
		assertEquals(Arrays.asList(ksjc), plan.getPassedPoints());
		assertEquals(Arrays.asList(ksjc), plan.getPoints());
	}
}
