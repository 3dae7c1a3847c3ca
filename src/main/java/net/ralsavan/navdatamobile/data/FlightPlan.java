/*
 * Holds an ordered route of map markers, plus a distance in nautical miles and a bearing for each
 * point. The three lists stay index-aligned because addPoint, removePoint and swap each change all
 * three together. updatePosition recomputes distance and bearing from a given location and moves
 * currentDestination to the leg that location lies on. The passed, active and future getters split
 * the route around that index for drawing.
 */
package net.ralsavan.navdatamobile.data;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.PolyUtil;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FlightPlan {

    private List<Marker> flightPlan = new LinkedList<Marker>();
    /**
     * Rounded to one decimal; a new point holds 0 until the next updatePosition.
     */
    private List<Float> distances = new LinkedList<Float>();
    private List<Integer> headings = new LinkedList<Integer>();
    /**
     * Metres per nautical mile; Location.distanceTo returns metres.
     */
    private static final int NAUTICAL_MILE = 1852;
    /**
     * Index of the point being flown toward. Starts at 0 and changes only in updatePosition;
     * removePoint and swap leave it as it is.
     */
    private int currentDestination = 0;

    public void addPoint(Marker newPoint) {
        flightPlan.add(newPoint);
        distances.add(0F);
        headings.add(0);
    }

    public List<LatLng> getPoints() {
        List<LatLng> points = new LinkedList<LatLng>();
        for (Marker poi : flightPlan) {
            points.add(poi.getPosition());
        }
        return points;
    }

    public List<Marker> getMarkers()
    {
        return flightPlan;
    }


    public void removePoint(Marker poi) {
        // indexOf gives -1 for a marker not in the route, and remove(-1) then throws
        // IndexOutOfBoundsException.
        removePoint(flightPlan.indexOf(poi));
    }

    public void removePoint(int i) {
        flightPlan.remove(i);
        distances.remove(i);
        headings.remove(i);
    }

    public void swap(int pos1, int pos2) {
        Collections.swap(flightPlan, pos1, pos2);
        Collections.swap(distances, pos1, pos2);
        Collections.swap(headings, pos1, pos2);
    }

    public void updatePosition(Location position) {
        for (int i = 0; i < flightPlan.size(); i++)
        {
            Location waypoint = new Location("first");
            waypoint.setLatitude(flightPlan.get(i).getPosition().latitude);
            waypoint.setLongitude(flightPlan.get(i).getPosition().longitude);
            // For example, 10000 m / 1852 is about 5.399, which rounds to 5.4 nm.
            distances.set(i, roundOneDigit(position.distanceTo(waypoint) / NAUTICAL_MILE));
            headings.set(i, getBearing(position, waypoint));
            // The loop runs forward, so when the location is near several legs the last one wins.
            // If it is near none, currentDestination keeps its old value.
            if (i < flightPlan.size() - 1  && isInPath(position, flightPlan.get(i), flightPlan.get(i+1)))
                currentDestination = i + 1;
        }
    }

    private float roundOneDigit(float f) {
        BigDecimal bd = new BigDecimal(f);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    private boolean isInPath(Location origin, Marker poi1, Marker poi2) {
        List<LatLng> points = new LinkedList<LatLng>();
        points.add(poi1.getPosition());
        points.add(poi2.getPosition());
        // Geodesic test with a 10000 m tolerance: the location counts as on the leg if it lies
        // within 10 km of the great-circle segment.
        return PolyUtil.isLocationOnPath(
                new LatLng(origin.getLatitude(), origin.getLongitude()),
                points, true, 10000);
    }

    public float getDistanceTo(int destination) {
        return distances.get(destination).floatValue();
    }

    public int getHeadingTo(int destination) {
        return headings.get(destination).intValue();
    }

    public int getCurrentDestination() {
        return currentDestination;
    }

    public List<LatLng> getPassedPoints() {
        List<LatLng> points = new LinkedList<LatLng>();
        // For currentDestination 3 this yields points 0, 1 and 2. For 1 it yields nothing, even
        // though point 0 is behind.
        if (currentDestination > 1) {
            for (int i = 0; i <= currentDestination - 1; i++)
                if (flightPlan.size() > i)
                    points.add(flightPlan.get(i).getPosition());
        }
        return points;
    }

    public List<LatLng> getActivePoints() {
        List<LatLng> points = new LinkedList<LatLng>();
        // Yields the leg from the previous point to the destination, and is empty while the
        // destination is 0.
        if (currentDestination > 0)
        {
            if (flightPlan.size() > currentDestination - 1)
                points.add(flightPlan.get(currentDestination - 1).getPosition());
            if (flightPlan.size() > currentDestination)
                points.add(flightPlan.get(currentDestination).getPosition());
        }
        return points;
    }


    public List<LatLng> getFuturePoints() {
        List<LatLng> points = new LinkedList<LatLng>();
        // With 5 points and destination 2 this yields indices 2 to 4. It is empty when the
        // destination is the last point.
        if (currentDestination < flightPlan.size() - 1) {
            for (int i = currentDestination; i <= flightPlan.size() - 1; i++)
                if (flightPlan.size() > i)
                    points.add(flightPlan.get(i).getPosition());
        }
        return points;
    }

    private int getBearing(Location destination, Location position) {
        // bearingTo returns -180 to 180 degrees, so -90 becomes 270.
        int heading = Math.round(destination.bearingTo(position));
        if (heading < 0)
            heading += 360;
        return heading;
    }

}
