/*
 * Checks that DatabaseHelper.getWaypoint resolves an identifier used more than once to the entry
 * nearest the previous point, and finds nothing when the type does not match.
 */
package net.ralsavan.navdatamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.ralsavan.navdatamobile.data.DatabaseHelper;
import net.ralsavan.navdatamobile.data.Waypoint;

import org.junit.Test;

public class DatabaseTest extends AppTestCase {
	@Test
	public void repeatedIdentifierResolvesToTheOneNearestThePreviousPoint() throws Exception {
		launch();
		DatabaseHelper db = new DatabaseHelper(context);
		db.openDatabase();
		Waypoint sfo = db.getWaypoint("SFO", "VOR", null);
		Waypoint genoa = new Waypoint("VOR", 44.3, 8.8, 0, 0, 0, "GEN", "GENOA", 0, null, null);

		assertEquals(37.4636, db.getWaypoint("MENLO", "FIX", sfo).getLat(), 0);
		// From a previous point at 44.3, 8.8, the MENLO fix at latitude 44.41 is nearer than the
		// one near SFO.
		assertEquals(44.41, db.getWaypoint("MENLO", "FIX", genoa).getLat(), 0);
		assertNull(db.getWaypoint("MENLO", "VOR", sfo));
	}
}
