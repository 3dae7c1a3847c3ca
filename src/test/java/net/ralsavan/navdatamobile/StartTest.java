/*
 * Stores terrain as the saved map type, launches the app, and checks the state it starts in: the
 * waypoint database is on disk, answers a lookup and reports version 2, the map shows the saved
 * type, the drawer and progress pane are hidden, the status reads not connected, and the toolbar
 * menu holds its actions.
 */
package net.ralsavan.navdatamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.util.Arrays;

import net.ralsavan.navdatamobile.data.DatabaseHelper;

import org.junit.Test;

public class StartTest extends AppTestCase {
	@Test
	public void launcherOpensTheMapWithDatabaseMenuAndSavedMapType() throws Exception {
		// The map type is saved as the decimal string of its int, and commit writes it at once, so
		// it is stored before launch() runs.
		settings().edit().putString("map_type", Integer.toString(GoogleMap.MAP_TYPE_TERRAIN)).commit();

		launch();

		assertTrue(new File(DatabaseHelper.DATABASE_PATH + "waypoints.sqlite").exists());
		DatabaseHelper db = new DatabaseHelper(context);
		db.openDatabase();
		assertEquals("PYE", db.getWaypoint("PYE", "VOR", null).getIdentifier());
		assertEquals(2, db.getDBVersion());

		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
		assertEquals(View.GONE, activity.findViewById(R.id.left_drawer).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.fp_progress_layout).getVisibility());
		assertEquals(activity.getString(R.string.info_not_connected), text(R.id.status_text));

		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		for (int id : Arrays.asList(R.id.action_search, R.id.action_filter, R.id.action_connect, R.id.action_add_point,
				R.id.clean_fp, R.id.action_keep_screen_on, R.id.action_removeads, R.id.action_openweb))
			assertNotNull(menu.findItem(id));
		// Checked because of the terrain value saved before launch.
		assertTrue(menu.findItem(R.id.action_map_type_terrain).isChecked());
		// Ads are not removed: building the menu offers their removal.
		assertEquals(activity.getString(R.string.remove_ads_explanation), dialogMessage());
	}
}
