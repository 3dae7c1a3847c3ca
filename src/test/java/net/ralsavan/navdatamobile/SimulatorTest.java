/*
 * Plays the simulator plugin's side of the app's connection: a server socket on the loopback
 * address at port 27015 accepts the app's connection and writes newline-terminated JSON lines to
 * it. Tests connect through the Connect dialog, then check the status text, the info panel, the
 * aircraft marker with its red track, and the flight plan the app builds from a received plan. The
 * last test drives FSConnector directly with a listener that records its callbacks. Each test
 * opens the server first and afterwards closes it, the app's socket and a still-running activity,
 * so the port is free for the next test.
 */
package net.ralsavan.navdatamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.ralsavan.navdatamobile.data.FSConnector;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SimulatorTest extends AppTestCase {
	private ServerSocket plugin;
	/**
	 * The accepted connection from the app; null until accept runs.
	 */
	private Socket app;
	/**
	 * Wraps app's output stream; send writes through it.
	 */
	private Writer out;

	@Before
	public void listen() throws IOException {
		plugin = new ServerSocket();
		// Set before bind so each test can rebind the port while an earlier test's closed
		// connection still lingers.
		plugin.setReuseAddress(true);
		// Only the address is typed into the Connect dialog, so this port is the one the app
		// dials.
		plugin.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 27015));
	}

	@After
	public void close() throws IOException {
		// A test may already have destroyed the activity itself, so it is not destroyed a second
		// time.
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
		if (app != null)
			app.close();
		plugin.close();
	}

	/** The plugin's side of the app's connection. */
	private void accept() throws IOException {
		// Blocks until the app connects, so it must follow the dialog's Connect press.
		app = plugin.accept();
		out = new OutputStreamWriter(app.getOutputStream(), "UTF-8");
	}

	/** Menu Connect, the address typed in, Connect. */
	private void connectTo(String ip) {
		menu(R.id.action_connect);
		EditText field = dialog().findViewById(R.id.ip);
		field.setText(ip);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	private void connect() throws Exception {
		connectTo("127.0.0.1");
		accept();
		// The connection is made on another thread, so the status text is polled.
		until(() -> text(R.id.status_text).equals(activity.getString(R.string.info_connected)));
	}

	private void send(String line) throws IOException {
		// Each message is one line ending in a newline, flushed so it reaches the app at once.
		out.write(line + "\n");
		out.flush();
	}

	@Test
	public void connectAfterTheAdThenDisconnectOnConfirmation() throws Exception {
		launch();
		menu(R.id.action_connect);
		// The address field is empty while no address has been saved.
		assertEquals("", ((EditText) dialog().findViewById(R.id.ip)).getText().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		connect();
		// A successful connect saves the address under the ip key.
		assertEquals("127.0.0.1", settings().getString("ip", null));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.follow_aircraft).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.flightInfo).getVisibility());

		menu(R.id.action_connect);
		// Connect while connected asks to disconnect instead.
		assertEquals(activity.getString(R.string.disconnectConfirmation), dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		until(() -> text(R.id.status_text).equals(activity.getString(R.string.info_not_connected)));
		// read returns -1 once the app has closed its end.
		assertEquals(-1, app.getInputStream().read());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.flightInfo).getVisibility());
		assertEquals(activity.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());

		menu(R.id.action_connect);
		// The saved address fills the field the next time.
		assertEquals("127.0.0.1", ((EditText) dialog().findViewById(R.id.ip)).getText().toString());

		// The plugin closing the connection, then leaving the screen, end it too.
		press(DialogInterface.BUTTON_POSITIVE);
		// Pressing Connect with the saved address connects again.
		accept();
		until(() -> text(R.id.status_text).equals(activity.getString(R.string.info_connected)));
		// Closing from the plugin's side must bring the status back to not connected.
		app.close();
		until(() -> text(R.id.status_text).equals(activity.getString(R.string.info_not_connected)));
		connect();
		controller.pause().stop().destroy();
		// The timeout bounds the read, so the test fails rather than hangs if destroying the
		// screen leaves the connection open.
		app.setSoTimeout(5000);
		assertEquals(-1, app.getInputStream().read());
	}

	@Test
	public void unreachableOrUnresolvableAddressShowsTheError() throws Exception {
		plugin.close();
		launch();
		for (String ip : new String[] {"127.0.0.1", "[::zz]"}) {
			connectTo(ip);
			until(() -> activity.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(activity.getString(R.string.info_not_connected), text(R.id.status_text));
			assertEquals(View.INVISIBLE, activity.findViewById(R.id.follow_aircraft).getVisibility());
			// Reset so the next address must show its own toast rather than pass on the one left
			// over.
			ShadowToast.reset();
		}
	}

	@Test
	public void positionLinesFillThePanelAndMoveTheAircraftAlongItsTrack() throws Exception {
		launch();
		connect();
		// The values show the panel's rounding: speed 250.6 gives 251, elevation 3500.6 gives
		// 3501, heading 270.12345 keeps three decimals as 270.123.
		send("{\"latitude\":37.6,\"longitude\":-122.4,\"speed\":250.6,\"elevation\":3500.6,\"heading\":270.12345}");
		until(() -> text(R.id.infoAltitude).equals("3501"));
		assertEquals(Arrays.asList("37.6", "-122.4", "251", "270.123"), Arrays.asList(text(R.id.infoLatitude), text(R.id.infoLongitude), text(R.id.infoSpeed), text(R.id.infoHeading)));
		// The aircraft is the marker without a title.
		Marker plane = marker(null);
		assertEquals(new LatLng(37.6, -122.4), plane.getPosition());
		// The marker's rotation takes the heading unrounded.
		assertEquals(270.12345F, plane.getRotation(), 0);

		((CheckBox) activity.findViewById(R.id.follow_aircraft)).performClick();
		send("{\"latitude\":37.6,\"longitude\":-122.4,\"speed\":250,\"elevation\":3500,\"heading\":270}");
		send("{\"latitude\":37.7,\"longitude\":-122.5,\"speed\":250,\"elevation\":3600,\"heading\":300}");
		until(() -> text(R.id.infoAltitude).equals("3600"));
		assertEquals(new LatLng(37.7, -122.5), plane.getPosition());
		assertEquals(new LatLng(37.7, -122.5), map.getCameraPosition().target);
		// The red track holds exactly the two positions sent.
		assertEquals(Arrays.asList(new LatLng(37.6, -122.4), new LatLng(37.7, -122.5)), line(Color.RED));

		// A gesture on the map stops following.
		activity.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
		assertFalse(((CheckBox) activity.findViewById(R.id.follow_aircraft)).isChecked());
	}

	@Test
	public void receivedPlanIsLookedUpAndDrawnOnYesOnly() throws Exception {
		launch();
		connect();
		// The plan names five points; NOPE matches nothing in the database, so four rows are
		// expected.
		String plan = "{\"departureName\":\"KSFO\",\"destinationName\":\"KSJC\",\"fpPoints\":[{\"id\":\"KSFO\",\"type\":\"APT\"},"
				+ "{\"id\":\"SFO\",\"type\":\"VOR\"},{\"id\":\"NOPE\",\"type\":\"FIX\"},{\"id\":\"MENLO\",\"type\":\"FIX\"},{\"id\":\"KSJC\",\"type\":\"APT\"}]}";
		send(plan);
		// A received plan is loaded only after the user confirms; No loads nothing and leaves the
		// panel hidden.
		until(() -> dialogMessage().equals("Do you want load the flight plan?"));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Collections.emptyList(), planRows());
		assertEquals(View.GONE, activity.findViewById(R.id.left_drawer).getVisibility());

		send(plan);
		until(() -> dialog().isShowing());
		press(DialogInterface.BUTTON_POSITIVE);
		// Loading finishes asynchronously, so the row count is polled; the progress layout is gone
		// once it is done.
		until(() -> planRows().size() == 4);
		assertEquals(Arrays.asList("*KSFO 0.0 0", "SFO 115.8 0.0 0", "MENLO 0.0 0", "KSJC 0.0 0"), planRows());
		// MENLO resolves to the fix near SFO, since SFO is the previous point.
		assertEquals(new LatLng(37.4636, -122.1536), marker("MENLO").getPosition());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.left_drawer).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.fp_progress_layout).getVisibility());
		LatLng ksfo = marker("KSFO").getPosition(), sfo = marker("SFO").getPosition(), menlo = marker("MENLO").getPosition();
		assertEquals(Arrays.asList(ksfo, sfo, menlo, marker("KSJC").getPosition()), line(Color.BLUE));

		// Halfway from SFO to MENLO: that leg becomes the active one.
		send("{\"latitude\":37.5416,\"longitude\":-122.2637,\"speed\":250,\"elevation\":5000,\"heading\":132}");
		// Once the passed part, KSFO to SFO, turns grey, the red line holds the active leg SFO to
		// MENLO followed by the aircraft track, and blue keeps what lies ahead.
		until(() -> line(Color.GRAY).size() == 2);
		assertEquals(Arrays.asList(ksfo, sfo), line(Color.GRAY));
		assertEquals(Arrays.asList(sfo, menlo, new LatLng(37.5416, -122.2637)), line(Color.RED)); // the active leg, then the track
		assertEquals(Arrays.asList(menlo, marker("KSJC").getPosition()), line(Color.BLUE));
		// Rows now carry distance and heading from the position: 7.0 to SFO and to MENLO, 19.3 to
		// KSJC, with MENLO marked current.
		assertEquals(Arrays.asList("KSFO 7.0 311", "SFO 115.8 7.0 312", "*MENLO 7.0 132", "KSJC 19.3 124"), planRows());

		// A plan's own markers go with it: a new plan replaces them, Clean removes them.
		List<String> drawn = shown();
		send(plan);
		until(() -> dialog().isShowing());
		press(DialogInterface.BUTTON_POSITIVE);
		until(() -> planRows().get(0).equals("*KSFO 0.0 0"));
		// Loading the plan again leaves the same marker list, so the old plan's markers were
		// removed rather than kept beside the new ones.
		assertEquals(drawn, shown());
		menu(R.id.clean_fp);
		press(DialogInterface.BUTTON_POSITIVE);
		// No type is ticked in this test, so after Clean only the aircraft marker is left.
		assertEquals(Collections.singletonList("plane"), shown());
	}

	@Test
	public void connectorTellsPlanFromPositionLinesAndReportsABrokenLine() throws Exception {
		launch();
		List<String> heard = new ArrayList<>();
		// The listener records each callback as a word, so the order of events can be compared as
		// one list.
		FSConnector connector = new FSConnector("127.0.0.1", 27015, new FSConnector.FSConnectorListener() {
			public void setFlightPosition(JSONObject position) {
				heard.add("position " + position.optDouble("latitude"));
			}

			public void confirmLoadFlightPlan(JSONObject plan, Activity activity) {
				heard.add("plan " + plan.optString("departureName"));
			}

			public void onConnected() {
				heard.add("connected");
			}

			public void onConnectionError(String error) {
				heard.add("connection error");
			}

			public void onDisconnectedByError(String error) {
				heard.add("disconnected by error");
			}

			public void onDisconnect() {
				heard.add("disconnected");
			}
		}, activity);
		// run blocks on the socket, so the connector gets a thread of its own.
		new Thread(connector).start();
		accept();
		send("{\"departureName\":\"KSFO\",\"destinationName\":\"KSJC\",\"fpPoints\":[]}");
		send("{\"latitude\":37.6,\"longitude\":-122.4,\"speed\":0,\"elevation\":13,\"heading\":284}");
		send("not json");
		until(() -> heard.size() == 4);
		// The plan line and the position line each reach their own callback in the order sent, and
		// the line that is not JSON ends the connection through onDisconnectedByError rather than
		// onDisconnect.
		assertEquals(Arrays.asList("connected", "plan KSFO", "position 37.6", "disconnected by error"), heard);
		// After the broken line the connector reports itself not connected.
		assertFalse(connector.isConnected());
	}
}
