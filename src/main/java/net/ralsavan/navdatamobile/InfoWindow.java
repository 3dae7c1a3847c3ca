/*
 * Builds the map's custom info window from a marker title packed as "%"-separated fields, whose
 * first field picks the layout. VOR and NDB show name, ident and frequency; APT shows name, ident
 * and elevation; ILS shows runway, frequency, ident, heading and elevation. Each call first
 * reports the marker to NavMap as selected. Unknown or missing titles return null, so the map
 * falls back to getInfoContents and then to its default window.
 */
package net.ralsavan.navdatamobile;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class InfoWindow implements GoogleMap.InfoWindowAdapter {

	LayoutInflater inflater = null;
	NavMap main;

	public InfoWindow(LayoutInflater inflater, NavMap main) {
		this.inflater = inflater;
		this.main = main;
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		// This happens before any check, so even markers without a custom window become the
		// selected one.
		this.main.setSelectedMarker(marker);
		
		if (marker.getTitle() == null)
			return null;
		
		// String.split drops trailing empty fields, so a title must keep enough fields for its
		// type: four for VOR and NDB, five for APT, seven for ILS. Otherwise the array lookups
		// throw ArrayIndexOutOfBoundsException.
		String[] split = marker.getTitle().split("%");
		if(split[0] == null)
			return null;
		
		if(split[0].equals("VOR")) {
			return VORWindow(marker, split);
		}
		else if(split[0].equals("NDB")) {
			return NDBWindow(marker, split);
		}
		else if(split[0].equals("APT")) { 
			return AirportWindow(marker, split);
		}
		else if(split[0].equals("ILS")) {
			return ILSWindow(marker, split);
		}
		
		return null;
	}

	//NDB Data
	//NDB%NAME%IDENT%FREQUENCY
	private View NDBWindow(Marker marker, String[] split) {
		// Infowindow layout
		View view = inflater.inflate(R.layout.ndb_info, null);

		TextView name = view.findViewById(R.id.name);
		TextView frequency = view.findViewById(R.id.frequency);
		TextView ident = view.findViewById(R.id.identifier);

		if(split[1] != null)
			name.setText(split[1]);

		if(split[2] != null)
			ident.setText(split[2]);

		if(split[3] != null)
			frequency.setText(split[3]);

		return view;
	}

	//VOR Data
	//VOR%NAME%IDENT%FREQUENCY
	private View VORWindow(Marker marker, String[] split) {
		// Infowindow layout
		View view = inflater.inflate(R.layout.vor_info, null);

		TextView name = view.findViewById(R.id.name);
		TextView frequency = view.findViewById(R.id.frequency);
		TextView ident = view.findViewById(R.id.identifier);

		if(split[1] != null)
			name.setText(split[1]);

		if(split[2] != null)
			ident.setText(split[2]);

		if(split[3] != null)
			frequency.setText(split[3]);

		return view;
	}

	private View AirportWindow(Marker marker, String[] split) {
		// Infowindow layout
		View view = inflater.inflate(R.layout.airport_info, null);

		TextView name = view.findViewById(R.id.name);
		TextView elv = view.findViewById(R.id.elevation);

		// Example: fields "NAME" and "ID" give "NAME (ID)"; field 3 is not shown.
		String title = "";
		if(split[1] != null)
			title += split[1];
		if(split[2] != null)
			title += " (" + split[2] + ")";

		name.setText(title);

		if(split[4] != null)
			elv.setText(split[4]);

		return view;
	}

	private View ILSWindow(Marker marker, String[] split) {
		// Infowindow layout
		View view = inflater.inflate(R.layout.ils_info, null);

		TextView runway = view.findViewById(R.id.runway);
		TextView frequency = view.findViewById(R.id.frequency);
		TextView ident = view.findViewById(R.id.identifier);
		TextView heading = view.findViewById(R.id.heading);
		TextView elv = view.findViewById(R.id.elevation);

		if(split[6] != null)
			runway.setText(split[6]);

		if(split[3] != null)
			frequency.setText(split[3]);

		if(split[2] != null)
			ident.setText(split[2]);

		// The heading is turned by 180 degrees into 0 to 360. For example, 270 shows "90.0" and 90
		// shows "270.0". A non-numeric field throws NumberFormatException.
		if(split[5] != null) {
			double hdg = Double.parseDouble(split[5]);
			hdg -= 180;
			if (hdg < 0)
				hdg += 360;
			heading.setText(Double.toString(Math.round(hdg)));
		}
		if(split[4] != null)
			elv.setText(split[4]);

		return view;
	}
	
		
	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here leaves the default content in place when getInfoWindow also returned
		// null.
		return null;
	}
}
