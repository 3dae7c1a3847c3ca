/*
 * Checks the settings the toolbar menu changes, screen kept on and map type: each is applied at
 * once, saved in the app's shared preferences and applied again by a second launch. It also checks
 * SettingsService defaults and parsing, the web page link, and app indexing tied to the screen's
 * start and stop.
 */
package net.ralsavan.navdatamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;

import java.util.Map;

import net.ralsavan.navdatamobile.settings.SettingsService;

import org.junit.Test;

public class SettingsTest extends AppTestCase {
	private Menu mainMenu() {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
	}

	private boolean screenKeptOn() {
		// FLAG_KEEP_SCREEN_ON is one bit of the window flags, so it is masked out.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void keepScreenOnIsSetSavedAndRestoredAtTheNextStart() {
		launch();
		menu(R.id.action_keep_screen_on);
		assertTrue(screenKeptOn());
		// A second launch builds a new activity over the same preferences, so what is seen next
		// was restored from storage.
		launch();
		assertTrue(screenKeptOn());
		assertTrue(mainMenu().findItem(R.id.action_keep_screen_on).isChecked());
		menu(R.id.action_keep_screen_on);
		assertFalse(screenKeptOn());
		// The value is stored as the string false, not as a boolean.
		assertEquals("false", settings().getString(SettingsService.KEEP_SCREEN_ON, null));
	}

	@Test
	public void mapTypeIsSetTickedAloneSavedAndRestored() {
		launch();
		menu(R.id.action_map_type_terrain);
		// Choosing satellite after terrain must leave terrain unticked.
		menu(R.id.action_map_type_satellite);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertTrue(mainMenu().findItem(R.id.action_map_type_satellite).isChecked());
		assertFalse(mainMenu().findItem(R.id.action_map_type_terrain).isChecked());
		launch();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertTrue(mainMenu().findItem(R.id.action_map_type_satellite).isChecked());
	}

	@Test
	public void settingsDefaultAndParse() {
		launch();
		SettingsService settings = new SettingsService(activity);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, settings.getMapType());
		assertFalse(settings.isKeepScreenOn());
		assertFalse(settings.areAdsRemoved());
		// The map type string 4 parses to MAP_TYPE_HYBRID, whose constant is 4, while yes is not
		// taken as true for keep-screen-on.
		settings.saveSetting(SettingsService.MAP_TYPE, "4");
		settings.saveSetting(SettingsService.KEEP_SCREEN_ON, "yes");
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, settings.getMapType());
		assertFalse(settings.isKeepScreenOn());
	}

	@Test
	public void webPageOpensInTheBrowser() {
		launch();
		menu(R.id.action_openweb);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://fsnavmap.example/app.html"), web.getData());
	}

	@Test
	public void screenStartAndStopBeginAndEndItsIndexing() {
		// The started clients are kept in a map; clearing it first means the one entry after
		// launch belongs to this activity.
		Map<?, GoogleApiClient> started = AppIndex.AppIndexApi.getStarted();
		started.clear();
		launch();
		GoogleApiClient client = started.values().iterator().next();
		assertTrue(client.isConnected());
		// Pausing and stopping must end the indexing and disconnect the client.
		controller.pause().stop();
		assertTrue(started.isEmpty());
		assertFalse(client.isConnected());
	}
}
