/*
 * Runs the main map screen: it shows navigation points from the local database for the visible
 * area and the chosen types, keeps a flight plan built from selected markers or received as JSON,
 * and draws the live aircraft with its track while a simulator link is up. Camera-idle events
 * drive updateMap, which compares the query result with currentMarkers so only changed markers are
 * added or removed. The flight plan adapter's observer redraws the three plan polylines whenever
 * the list changes or a row moves. Connecting goes through ConnectDialog to onConnect, which
 * starts the connector thread at once when ads are removed, or else only after a rewarded video
 * pays out. The connector's callbacks then switch the status panel and feed setFlightPosition.
 */
package net.ralsavan.navdatamobile;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.ralsavan.navdatamobile.billing.PurchaseService;
import net.ralsavan.navdatamobile.data.DatabaseHelper;
import net.ralsavan.navdatamobile.data.FSConnector;
import net.ralsavan.navdatamobile.data.FlightPlan;
import net.ralsavan.navdatamobile.data.FlightPlanAdapter;
import net.ralsavan.navdatamobile.data.Waypoint;
import net.ralsavan.navdatamobile.settings.SettingsService;
import net.ralsavan.navdatamobile.ui.SimpleItemTouchHelperCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every callback interface itself, so the map, camera, connect dialog, connector and
 * rewarded video all report back to this one activity and share its fields.
 */
public class NavMap extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, ConnectDialog.ConnectDialogListener, FSConnector.FSConnectorListener, RewardedVideoAdListener {
	public static final String APP_SETTINGS_KEY = "net.ralsavan.navdatamobile.settings";
	private static final String ADS_APP_ID = "ca-app-pub-0000000000000000~0000000000";
	/**
	 * Maps each waypoint drawn from the area query to its marker. updateMap relies on Waypoint
	 * equality and hashing to keep one marker per waypoint, and removePlanMarkers uses this map to
	 * spare markers the area view still owns.
	 */
	private Map<Waypoint, Marker> currentMarkers;
	private FilterDialog dialog;
	/**
	 * The aircraft marker, its track polyline and routePoints are created lazily by
	 * setFlightPosition and cleared by setDisconnectedGUI.
	 */
	private Marker plane = null;
	private Polyline route = null;
	private List<LatLng> routePoints = new LinkedList<>();
	/**
	 * Set by the follow checkbox; while true, each position update moves the camera onto the
	 * aircraft.
	 */
	private boolean centerOnFlight = false;
	private DatabaseHelper dbHelper;
	private GoogleApiClient client;
	private GoogleMap mMap;
	private ItemTouchHelper mItemTouchHelper;
	/**
	 * Port the connector uses with the address chosen in ConnectDialog.
	 */
	private final int PLUGIN_PORT = 27015;
	/**
	 * Holds a search result that arrived before the map was ready; onMapReady centers on it and
	 * then clears it.
	 */
	private Waypoint searchResult = null;
	/**
	 * Waypoint types to show; when it is empty, updateMap draws no area markers.
	 */
	private List<String> selectedFilters = new LinkedList<>();
	private FSConnector fsc = null;
	/**
	 * Kept from onConnect so connectToSim can still use it after a rewarded video has finished.
	 */
	private String currentUsedIp;
	/**
	 * Replaced by a new instance on clean and on load, so the adapter must be given the new plan
	 * through updateFlightPlan each time.
	 */
	private FlightPlan flightPlan = new FlightPlan();
	private FlightPlanAdapter fpAdapter = new FlightPlanAdapter(flightPlan);
	/**
	 * Set from outside through setSelectedMarker; the add-point menu item appends it to the plan.
	 */
	private Marker selectedMarker = null;
    private RewardedVideoAd mRewardedVideoAd;
    private final String REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private final PurchaseService purchaseService;
    private final SettingsService settingsService;
    private Menu mainMenu;

    /**
     * Plan legs drawn in gray for passed points, red for the active leg and blue for future
     * points; each is created on the first updateRoute and afterwards only given new points.
     */
    private Polyline flightPlanRoutePreActive = null;
	private Polyline flightPlanRouteActive = null;
    private Polyline flightPlanRoutePostActive = null;

	/**
	 * Both services are built here with the activity passed in, before onCreate runs.
	 */
	public NavMap() {
		currentMarkers = new HashMap<>();
		purchaseService  = new PurchaseService(this);
		settingsService =  new SettingsService(this);
	}

	/**
	 * Builds the screen in this order: database, map request, follow checkbox, ads, flight plan
	 * list, panels, billing and screen flag. The map only arrives later in onMapReady, so nothing
	 * here draws on mMap directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nav_map);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Create object of SQLiteDatabase to open connection
		dbHelper = new DatabaseHelper(this.getApplicationContext());

		// An open failure is logged and start-up continues.
		try {
			dbHelper.createAndOpen();

		} catch (IOException e) {
			Log.e("Database", "Error opening/creating/updating the database", e);
			e.printStackTrace();
		}

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

		// Hidden until onConnected; its checked state drives centerOnFlight.
		CheckBox follow = findViewById(R.id.follow_aircraft);
		follow.setVisibility(View.INVISIBLE);
		follow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					centerOnFlight = true;
				else
					centerOnFlight = false;
			}
		});

		// The launch intent may already carry a search result; with no map yet, it is stored in
		// searchResult.
		handleIntent(getIntent());

        MobileAds.initialize(this.getApplicationContext(), ADS_APP_ID);
        AdView mAdView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The rewarded video gates the simulator connection for users who have not removed ads.
        // Loading starts now so one may be ready by the time onConnect runs.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

		fpAdapter = new FlightPlanAdapter(flightPlan);
		// Both a full change and a move redraw the plan route, so the polylines follow list edits
		// and drags.
		fpAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				updateRoute(flightPlan);
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				// A dragged row is notified as a move, which redraws the route in the new order.
				updateRoute(flightPlan);
			}
		});

		RecyclerView recyclerView = findViewById(R.id.FPList);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(fpAdapter);
		recyclerView.setHasFixedSize(true);
		// Drag handling is wired to the adapter through SimpleItemTouchHelperCallback; how rows
		// move is left to those classes.
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(fpAdapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(recyclerView);

		ImageView fpToggle = findViewById(R.id.fpToggle);

		// An x at or above zero means the drawer is open, so it slides left by the width of its
		// point list; otherwise it slides back. Example: with a 300 px list, an open panel at x 0
		// moves to translation -300.
		fpToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout flightPlanPanel = NavMap.this.findViewById(R.id.left_drawer);

				LinearLayout flightPlanPoints = NavMap.this.findViewById(R.id.flightPlanPoints);

				if (flightPlanPanel.getX() >= 0) {
					flightPlanPanel.animate().translationX(-flightPlanPoints.getWidth());
				} else {
                    flightPlanPanel.animate().translationX(0);
                }

            }
		});
		// Both the plan panel and the loading overlay start hidden; openFlightPlanPanel and
		// confirmLoadFlightPlan reveal them later.
		LinearLayout flightPlanPanel = this.findViewById(R.id.left_drawer);

		flightPlanPanel.setVisibility(View.GONE);

		LinearLayout loadingFP = this.findViewById(R.id.fp_progress_layout);
		loadingFP.setVisibility(View.GONE);


        purchaseService.connectBillingClient();

		// Restores the keep-screen-on flag saved from the menu.
		if (settingsService.isKeepScreenOn())
			keepScreenOn(true);


    }

	/**
	 * Needs mMap, so it only works once onMapReady has run. Each of the three polylines has its
	 * whole point list replaced with the plan's passed, active and future points.
	 */
	private void updateRoute(FlightPlan flightPlan) {
		if (flightPlanRoutePreActive == null)
            flightPlanRoutePreActive = mMap.addPolyline(new PolylineOptions().width(3).color(Color.GRAY));

		if (flightPlanRouteActive == null)
			flightPlanRouteActive = mMap.addPolyline(new PolylineOptions().width(3).color(Color.RED));

        if (flightPlanRoutePostActive == null)
            flightPlanRoutePostActive = mMap.addPolyline(new PolylineOptions().width(3).color(Color.BLUE));

        flightPlanRoutePreActive.setPoints(flightPlan.getPassedPoints());
		flightPlanRouteActive.setPoints(flightPlan.getActivePoints());
        flightPlanRoutePostActive.setPoints(flightPlan.getFuturePoints());
	}

	/**
	 * Notifies the adapter and redraws the route. When fpa is the observed adapter, onChanged
	 * redraws it as well.
	 */
	private void flightPlanUpdated(FlightPlanAdapter fpa) {
		fpa.notifyDataSetChanged();
		updateRoute(flightPlan);
	}


	/**
	 * Manipulates the map once available.
	 * This callback is triggered when the map is ready to be used.
	 * Registers the camera listeners and the info window adapter, centers on a pending
	 * search result and applies the saved map type.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.setOnCameraIdleListener(this);
		mMap.setOnCameraMoveStartedListener(this);


		InfoWindow iw = new InfoWindow(getLayoutInflater(), this);
		mMap.setInfoWindowAdapter(iw);

		if (searchResult != null) {
			centerOnSearchResult(searchResult);
			searchResult = null;
		}

        mMap.setMapType(settingsService.getMapType());
	}




	public void setSelectedMarker(Marker selectedMarker) {
		this.selectedMarker = selectedMarker;
	}

	/**
	 * Rebuilds the filter list, then reconciles markers. With a filter dialog, its checked types
	 * are used and typeSelected is added if absent. Without one, typeSelected replaces the list,
	 * and with neither, the previous filters stay. Example: dialog checks VOR and typeSelected is
	 * APT, giving [VOR, APT].
	 */
	public void updateMap(String typeSelected) {
		List<Waypoint> waypoints;

		if (dialog != null) {
			selectedFilters = dialog.getCheckedElements();
			if (typeSelected != null) {
				if (!selectedFilters.contains(typeSelected)) {
					selectedFilters.add(typeSelected);
				}
			}
		} else if (typeSelected != null) {
			selectedFilters = new LinkedList<>();
			selectedFilters.add(typeSelected);
		}

		if (selectedFilters.size() == 0) {
			waypoints = new LinkedList<>();
		} else {
			// Queries by the visible bounds, passed as west longitude, south latitude, east
			// longitude and north latitude.
			LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
			waypoints = dbHelper.getWaypointsInside(bounds.southwest.longitude, bounds.southwest.latitude, bounds.northeast.longitude, bounds.northeast.latitude, selectedFilters);
		}

		// Gone keys are collected first and dropped afterwards, because removing from
		// currentMarkers while iterating its key set would throw ConcurrentModificationException.
		List<Waypoint> removed = new LinkedList<>();
		for (Waypoint w : currentMarkers.keySet())
			if (!waypoints.contains(w)) {
				Marker m = currentMarkers.get(w);
				m.remove();
				removed.add(w);
			}

		for (Waypoint w : removed)
			currentMarkers.remove(w);

		// Only waypoints without a marker get a new one, so markers that stay in view are kept
		// rather than redrawn.
		for (Waypoint w : waypoints) {
			if (!currentMarkers.containsKey(w)) {
				Marker m = getMarker(w);
				currentMarkers.put(w, m);
			}
		}
	}

	/**
	 * Adds a marker for w and styles it by type. The title packs type, name, identifier,
	 * frequency, elevation, heading and runway joined by % in that fixed order; FIX markers get
	 * only their identifier instead. ILS markers lie flat, turned to the waypoint heading, and
	 * keep the default anchor. Every other type is centered on its position, and unknown types
	 * keep the default icon.
	 */
	private Marker getMarker(Waypoint w) {
		LatLng pos = new LatLng(w.getLat(), w.getLon());

		Marker m = mMap.addMarker(new MarkerOptions().position(pos).title(w.getType() + "%" + w.getName() + "%" + w.getIdentifier() + "%" + w.getFrequency() + "%" + w.getElevation() + "%" + w.getHeading() + "%" + w.getRunway()));

		int drawableIdentifier = 0;
		switch (w.getType()) {
		case "VOR":
			drawableIdentifier = R.drawable.vor_icon;
			break;
		case "ILS":
			drawableIdentifier = R.drawable.ils_icon;
			m.setRotation((float) w.getHeading());
			m.setFlat(true);
			break;
		case "FIX":
			drawableIdentifier = R.drawable.waypoint_icon;
			m.setTitle(w.getIdentifier());
			break;
		case "APT":
			drawableIdentifier = R.drawable.airport_icon2;
			break;
		case "NDB":
			drawableIdentifier = R.drawable.ndb_icon;
			break;

		default:
			break;
		}

		if (drawableIdentifier != 0)
			m.setIcon(BitmapDescriptorFactory.fromResource(drawableIdentifier));

		if (!w.getType().equals("ILS"))
			m.setAnchor(0.5F, 0.5F);

		return m;
	}


	/**
	 * Keeps the menu in mainMenu for later check changes and restores the keep-screen-on and map
	 * type checks from saved settings. map_type holds the GoogleMap constant written by the map
	 * type items, so the switch maps it back to its item; an unlisted number leaves all four
	 * unchecked.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);

		mainMenu = menu;

		String keepOnSetting = settingsService.getSetting("keep_screen_on");
		menu.findItem(R.id.action_keep_screen_on).setChecked(keepOnSetting != null && keepOnSetting.equals("true"));

		String mapType = settingsService.getSetting("map_type");
		if (mapType != null) {
			switch (Integer.parseInt(mapType)) {
				case GoogleMap.MAP_TYPE_NORMAL: {
					menu.findItem(R.id.action_map_type_normal).setChecked(true);
					break;
				}
				case GoogleMap.MAP_TYPE_TERRAIN: {
					menu.findItem(R.id.action_map_type_terrain).setChecked(true);
					break;
				}
				case GoogleMap.MAP_TYPE_SATELLITE: {
					menu.findItem(R.id.action_map_type_satellite).setChecked(true);
					break;
				}
				case GoogleMap.MAP_TYPE_HYBRID: {
					menu.findItem(R.id.action_map_type_hybrid).setChecked(true);
					break;
				}
			}
        }

        // Runs each time the menu is created. It shows the offer dialog unless ads were removed;
        // otherwise it hides the banner and the menu item.
        notifyAdsRemovalOffer();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_filter:
			showFilter();
			return true;
		case R.id.action_connect:
			connectDisconnect();
			return true;
		case R.id.action_search:
			return true;
			// The item's check still holds the old state here, so a checked item turns the flag
			// off. The saved strings match what onCreateOptionsMenu compares against.
			case R.id.action_keep_screen_on: {

				if (item.isChecked()) {
					keepScreenOn(false);
					settingsService.saveSetting("keep_screen_on", "false");
				} else {
					keepScreenOn(true);
					settingsService.saveSetting("keep_screen_on", "true");
				}

				item.setChecked(!item.isChecked());
				return true;
			}
		case R.id.action_removeads:
			purchaseService.purchaseAdsRemoval();

			return true;
			// Each map type item sets the map, checks itself, unchecks the other three and saves
			// the map's type number as a string, which onCreateOptionsMenu reads back.
			case R.id.action_map_type_normal:
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				item.setChecked(true);
				mainMenu.findItem(R.id.action_map_type_hybrid).setChecked(false);
				mainMenu.findItem(R.id.action_map_type_satellite).setChecked(false);
				mainMenu.findItem(R.id.action_map_type_terrain).setChecked(false);
				settingsService.saveSetting("map_type", Integer.toString(mMap.getMapType()));
				return true;
			case R.id.action_map_type_terrain:
				mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				item.setChecked(true);
				mainMenu.findItem(R.id.action_map_type_hybrid).setChecked(false);
				mainMenu.findItem(R.id.action_map_type_satellite).setChecked(false);
				mainMenu.findItem(R.id.action_map_type_normal).setChecked(false);
				settingsService.saveSetting("map_type", Integer.toString(mMap.getMapType()));

				return true;
			case R.id.action_map_type_satellite:
				mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				item.setChecked(true);
				mainMenu.findItem(R.id.action_map_type_hybrid).setChecked(false);
				mainMenu.findItem(R.id.action_map_type_normal).setChecked(false);
				mainMenu.findItem(R.id.action_map_type_terrain).setChecked(false);
				settingsService.saveSetting("map_type", Integer.toString(mMap.getMapType()));

				return true;
			case R.id.action_map_type_hybrid:
				mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				item.setChecked(true);
				mainMenu.findItem(R.id.action_map_type_normal).setChecked(false);
				mainMenu.findItem(R.id.action_map_type_satellite).setChecked(false);
				mainMenu.findItem(R.id.action_map_type_terrain).setChecked(false);
				settingsService.saveSetting("map_type", Integer.toString(mMap.getMapType()));

				return true;
		// Appends the marker last passed to setSelectedMarker; with none set, nothing happens.
		case R.id.action_add_point:
			if(selectedMarker!=null){
				flightPlan.addPoint(selectedMarker);
				RecyclerView recyclerView = findViewById(R.id.FPList);
				FlightPlanAdapter adapter = (FlightPlanAdapter) recyclerView.getAdapter();
				flightPlanUpdated(adapter);
				openFlightPlanPanel();
			}

			return true;

		case R.id.action_openweb:
			openWeb();
			return true;
		case R.id.clean_fp:
			cleanFlightPlan();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sets or clears the window flag that stops the screen from sleeping while this activity is
	 * shown.
	 */
	private void keepScreenOn(boolean keepOn) {
		if (keepOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * After confirmation, removes the plan's own markers, swaps in an empty plan and hands it to
	 * the adapter. The change notice then runs updateRoute, which redraws the legs from the new
	 * plan.
	 */
	private void cleanFlightPlan() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Clean Flight Plan");
		alert.setMessage("Are you sure you want to clean the current flight plan?");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Must come before flightPlan is replaced, since removePlanMarkers reads the
                // markers of the old plan.
                removePlanMarkers();
                flightPlan = new FlightPlan();
                fpAdapter.updateFlightPlan(flightPlan);
                fpAdapter.notifyDataSetChanged();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.create().show();
    }

    /**
     * Reuses one dialog, so checked types persist between openings and updateMap can read them.
     */
    private void showFilter() {
		if (dialog == null)
			dialog = new FilterDialog(this);
		dialog.show();
	}

	/**
	 * Each time the camera stops, the area markers are redone with the current filters and the new
	 * bounds.
	 */
	@Override
	public void onCameraIdle() {
		updateMap(null);

	}

	/**
	 * Camera moves the app starts itself keep follow mode. Any other reason, such as a gesture,
	 * unchecks the box, whose listener then clears centerOnFlight.
	 */
	@Override
	public void onCameraMoveStarted(int reason) {
		if (reason != GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
			CheckBox follow = findViewById(R.id.follow_aircraft);
			if (follow.isChecked())
				follow.setChecked(false);
		}
	}

	/**
	 * The app indexing view action starts here and ends in onStop with an equal action, bracketing
	 * the time the screen is visible.
	 */
	@Override
	public void onStart() {
		super.onStart();

		client.connect();
		Action viewAction = Action.newAction(Action.TYPE_VIEW, "NavMap Page", Uri.parse("http://host/path"), Uri.parse("android-app://net.ralsavan.navdatamobile/http/host/path"));
		AppIndex.AppIndexApi.start(client, viewAction);
	}

	@Override
	public void onStop() {
		super.onStop();

		Action viewAction = Action.newAction(Action.TYPE_VIEW, "NavMap Page", Uri.parse("http://host/path"), Uri.parse("android-app://net.ralsavan.navdatamobile/http/host/path"));
		AppIndex.AppIndexApi.end(client, viewAction);
		client.disconnect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connection reports to this activity, so it ends with it.
		if (fsc != null)
			fsc.disconnect();
	}

	/**
	 * Asks before replacing the current plan. On yes it shows the loading overlay, then the worker
	 * thread posts setFlightPlan to mainActivity's UI thread, because setFlightPlan changes views
	 * and map markers.
	 */
	@Override
	public void confirmLoadFlightPlan(final JSONObject plan, final Activity mainActivity) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Flight Plan received");
        alert.setMessage("Do you want load the flight plan?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
				LinearLayout loadingFP = NavMap.this.findViewById(R.id.fp_progress_layout);
				loadingFP.setVisibility(View.VISIBLE);
				Thread t = new Thread() {
					@Override
					public void run() {
						mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setFlightPlan(plan);
							}
						});
					}
				};
				t.start();


            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.create().show();
    }

	public void setFlightPlan(JSONObject plan) {
		try {
			// Any earlier plan and its own markers are discarded before parsing. A missing key stops
			// parsing, keeping only the points added so far.
			removePlanMarkers();
			flightPlan = new FlightPlan();
			fpAdapter.updateFlightPlan(flightPlan);
			String departure = plan.getString("departureName");
			String arrival = plan.getString("destinationName");
			JSONArray fpPoints = plan.getJSONArray("fpPoints");

            Waypoint lastPoint = null;
			// Points are looked up by id and type, each lookup given the last point found, and
			// every hit becomes a new marker appended to the plan. Example: points A, B and C with
			// B unknown give a plan of A and C, with A passed to C's lookup.
			for (int i = 0; i < fpPoints.length(); i++) {
				JSONObject fpPoint = fpPoints.getJSONObject(i);
				String identifier = fpPoint.getString("id");
				String category = fpPoint.getString("type");

				// this is a little bit weird but we have a place to start. An unknown point is
				// skipped and keeps the last found one as the place to start.
				Waypoint found = dbHelper.getWaypoint(identifier, category, lastPoint);
				if (found != null) {
					lastPoint = found;
					Marker m = getMarker(lastPoint);
					flightPlan.addPoint(m);
				}
			}


            // The adapter notice and route redraw come only after all points have been added.
            RecyclerView recyclerView = findViewById(R.id.FPList);
            FlightPlanAdapter adapter = (FlightPlanAdapter) recyclerView.getAdapter();
            flightPlanUpdated(adapter);

			LinearLayout loadingFP = this.findViewById(R.id.fp_progress_layout);
			loadingFP.setVisibility(View.GONE);

			openFlightPlanPanel();

		} catch (JSONException e) {
			Log.e("FlightPlan", "Error reading FlightPlan", e);
			flightPlanUpdated(fpAdapter);
			findViewById(R.id.fp_progress_layout).setVisibility(View.GONE);
		}
	}


	/** Removes the markers that setFlightPlan added for the plan; area markers in it stay. */
	private void removePlanMarkers() {
		for (Marker m : flightPlan.getMarkers())
			if (!currentMarkers.containsValue(m))
				m.remove();
	}

	private void openFlightPlanPanel() {
		LinearLayout flightPlanPanel = NavMap.this.findViewById(R.id.left_drawer);
		flightPlanPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads latitude, longitude, speed, elevation and heading from the JSON; a missing key skips
	 * the rest of the update. Altitude and speed show as whole numbers and heading with up to
	 * three decimals; for example, 271.84567 shows as 271.846.
	 */
	@Override
	public void setFlightPosition(JSONObject coords) {
		try {

			double lat = coords.getDouble("latitude");
			double lon = coords.getDouble("longitude");
			double speed = coords.getDouble("speed");
			double altitude = coords.getDouble("elevation");
			double heading = coords.getDouble("heading");
			Location l = new Location("currentAircraftLocation");
			l.setLatitude(lat);
			l.setLongitude(lon);

			TextView latitud = findViewById(R.id.infoLatitude);
			latitud.setText(Double.toString(lat));
			TextView longitude = NavMap.this.findViewById(R.id.infoLongitude);
			longitude.setText(Double.toString(lon));

			TextView altitudeT = NavMap.this.findViewById(R.id.infoAltitude);
			altitudeT.setText(new DecimalFormat("#").format(altitude));

			TextView speedT = NavMap.this.findViewById(R.id.infoSpeed);
			speedT.setText(new DecimalFormat("#").format(speed));

			TextView headingT = NavMap.this.findViewById(R.id.infoHeading);
			headingT.setText(new DecimalFormat("#.###").format(heading));
			LatLng pos = new LatLng(lat, lon);

			// A point is added only when it differs from the last one, so a stationary aircraft
			// does not grow the track.
			if (routePoints.size() > 0) {
				if (!routePoints.get(routePoints.size() - 1).equals(pos))
					routePoints.add(pos);
			} else {
				routePoints.add(pos);
			}

			// The aircraft marker and track are created on the first fix and only moved after
			// that. setDisconnectedGUI nulls them, so the next connection starts fresh.
			if (plane == null) {
				plane = mMap.addMarker(new MarkerOptions().position(pos).anchor(0.5F, 0.5F));
				plane.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.airplane));

			} else {
				plane.setPosition(pos);

			}
			plane.setFlat(true);

			if (route == null) {
				route = mMap.addPolyline(new PolylineOptions().width(3).color(Color.RED));
			}

			route.setPoints(routePoints);

			plane.setRotation((float) heading);

			if (centerOnFlight) {
				mMap.moveCamera(CameraUpdateFactory.newLatLng(pos));
			}

			// Gives the plan the aircraft position and refreshes the list; the observer's
			// onChanged then redraws the plan route too.
			if (flightPlan != null) {
				flightPlan.updatePosition(l);
				fpAdapter.notifyDataSetChanged();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the address and connects at once when ads are removed. Otherwise the connection waits
	 * for onRewarded after a loaded video is shown; with no ad loaded, it only shows a notice and
	 * does not connect.
	 */
	@Override
	public void onConnect(String ip) {
    	currentUsedIp = ip;

        if (settingsService.areAdsRemoved())
        	connectToSim();
        else {
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            } else {
				Toast.makeText(this, R.string.no_ad_loaded, Toast.LENGTH_LONG).show();
            }
		}
	}

	/**
	 * While connected, it asks for confirmation, then disconnects and drops fsc. Otherwise it
	 * opens ConnectDialog, which reports back through onConnect.
	 */
	private void connectDisconnect() {
		if (fsc != null && fsc.isConnected()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.disconnect)
					.setMessage(R.string.disconnectConfirmation)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							fsc.disconnect();
							fsc = null;
						}
					})
					.setNegativeButton(android.R.string.no, null).show();
		} else {
			new ConnectDialog().show(getSupportFragmentManager(), "ConnectDialog");
		}
	}

	/**
	 * Starts the connector on a new thread. This activity is passed as the last two arguments and
	 * implements the connector's listener interface.
	 */
	private void connectToSim() {
        fsc = new FSConnector(currentUsedIp, PLUGIN_PORT, this, this);
        Thread t = new Thread(fsc);
        t.start();
    }

	/**
	 * Each failure or disconnect callback shows its own toast, then resets the screen through
	 * setDisconnectedGUI.
	 */
	@Override
	public void onConnectionError(String errorMessage) {
		Toast.makeText(this, R.string.connection_error, Toast.LENGTH_SHORT).show();
		setDisconnectedGUI();
	}

	@Override
	public void onDisconnect() {
		Toast.makeText(this, R.string.disconnected, Toast.LENGTH_SHORT).show();
		setDisconnectedGUI();
	}

	@Override
	public void onDisconnectedByError(String errorMessage) {
		Toast.makeText(this, R.string.disconnectedByError, Toast.LENGTH_SHORT).show();
		setDisconnectedGUI();
	}

	/**
	 * Switches the status text and shows the follow checkbox and flight info panel;
	 * setDisconnectedGUI reverses each of these.
	 */
	@Override
	public void onConnected() {
		TextView t = findViewById(R.id.status_text);
		t.setText(R.string.info_connected);
		CheckBox follow = findViewById(R.id.follow_aircraft);
		follow.setVisibility(View.VISIBLE);
		LinearLayout flightPanel = findViewById(R.id.flightInfo);
		flightPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Also removes the aircraft marker and track and empties routePoints, so a later connection
	 * draws a new track instead of joining the old one.
	 */
	private void setDisconnectedGUI() {
		TextView t = findViewById(R.id.status_text);
		t.setText(R.string.info_not_connected);
		CheckBox follow = findViewById(R.id.follow_aircraft);
		follow.setVisibility(View.INVISIBLE);
		LinearLayout flightPanel = findViewById(R.id.flightInfo);
		flightPanel.setVisibility(View.INVISIBLE);
		if (plane != null) {
			plane.remove();
			plane = null;
		}
		if (route != null) {
			route.remove();
			route = null;

		}
		routePoints.clear();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	/**
	 * Only intents carrying a serialized Waypoint under result are acted on. The map centers on it
	 * at once if it exists; otherwise the waypoint is kept for onMapReady.
	 */
	private void handleIntent(Intent intent) {
		if (intent.hasExtra("result")) {
			final Waypoint selected = (Waypoint) intent.getSerializableExtra("result");
			if (mMap != null) {
				centerOnSearchResult(selected);
			} else
				searchResult = selected;
		} else
			super.onNewIntent(intent);
	}

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(REWARDED_AD_UNIT_ID, new AdRequest.Builder().build());
    }

	/**
	 * Zooms to level 10 on the waypoint. Once the animation ends, it adds the waypoint's type to
	 * the filters so updateMap draws it, then opens its info window. The lookup finds a marker
	 * only if the query returned a Waypoint equal to selected; a cancelled animation does nothing.
	 */
	private void centerOnSearchResult(final Waypoint selected) {
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selected.getLat(), selected.getLon()), 10), new GoogleMap.CancelableCallback() {
			@Override
			public void onFinish() {
				updateMap(selected.getType());
				Marker m = currentMarkers.get(selected);
				if (m != null)
					m.showInfoWindow();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public void onRewardedVideoAdLoaded() {

	}

	@Override
	public void onRewardedVideoAdOpened() {

	}

	@Override
	public void onRewardedVideoStarted() {

	}

	/**
	 * Loads the next video after each one closes, so a later connect can show one.
	 */
	@Override
	public void onRewardedVideoAdClosed() {
		loadRewardedVideoAd(); // Start rearming
	}

	/**
	 * The reward is the signal to connect, using the address kept by onConnect.
	 */
	@Override
	public void onRewarded(RewardItem rewardItem) {
		connectToSim();
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {

	}

	@Override
	public void onRewardedVideoCompleted() {

	}

	private void openWeb() {
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://fsnavmap.example/app.html")));
	}

    /**
     * Hides the banner and, once the menu exists, its remove-ads item; mainMenu stays null until
     * onCreateOptionsMenu runs.
     */
    public void adRemovalPurchased() {
        this.findViewById(R.id.adView).setVisibility(View.GONE);
        if (mainMenu != null)
            this.mainMenu.findItem(R.id.action_removeads).setVisible(false);
    }

    /**
     * Yes starts the same purchase flow as the menu item; no just closes the dialog.
     */
    private void showAdsNotification() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.remove_ads)
                .setMessage(R.string.remove_ads_explanation)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes_please, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        purchaseService.purchaseAdsRemoval();
                    }

                })
                .setNegativeButton(R.string.no_thanks, null).show();
    }

    public void notifyAdsRemovalOffer() {
        if (!settingsService.areAdsRemoved())
            showAdsNotification();
        else
            adRemovalPurchased();
    }

}
