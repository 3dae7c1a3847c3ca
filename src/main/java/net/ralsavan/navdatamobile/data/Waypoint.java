/*
 * Holds one navigation point (a fix, NDB, VOR, ILS or airport, per the type constants) with its
 * position, elevation, frequency, range, identifier and name, plus heading, airport and runway
 * values. Fields are set once in the constructor and are only read afterwards. Equality and
 * hashing depend on latitude and longitude alone, so two points at identical coordinates match in
 * sets and maps whatever their type or name. Implementing Serializable lets instances be written
 * with Java serialization.
 */
package net.ralsavan.navdatamobile.data;

import android.location.Location;

import java.io.Serializable;

public class Waypoint implements Serializable {

    /**
     * SearchAdapter compares the cursor's type column against these codes; note that the airport
     * code is "APT", not the constant's name.
     */
    public static final String FIX = "FIX";
    public static final String NDB = "NDB";
    public static final String VOR = "VOR";
    public static final String ILS = "ILS";
    public static final String AIRPORT = "APT";

    private String type;
    private double lat;
    private double lon;
    private double elevation;
    /**
     * Raw stored frequency. VOR and ILS values are kept multiplied by 100 and are scaled back in
     * getFrequency.
     */
    private double frequency;
    private double range;
    private String identifier;
    private String name;

    // runway
    private double heading;

    // airport
    private String airport;
    private String runway;


    public Waypoint(String type, double lat, double lon, double elevation,
                    double frequency, double range, String identifier, String name, double heading,
                    String airport, String runway) {
        this.type = type;
        this.lat = lat;
        this.lon = lon;
        this.elevation = elevation;
        this.frequency = frequency;
        this.range = range;
        this.identifier = identifier;
        this.name = name;
        this.heading = heading;
        this.airport = airport;
        this.runway = runway;
    }

    public String getType() {
        return type;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public double getElevation() {
        return elevation;
    }

    public double getFrequency() {
        // VOR, ILS
        if (VOR.equals(type) || ILS.equals(type)) {
            // Example: a VOR stored as 11230 returns 112.3, while NDB and other types return the
            // stored value unchanged.
            return frequency/100D;
        }
        else {
            return frequency;
        }
    }

    public double getRange() {
        return range;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;

        Waypoint wp = (Waypoint) o;

        // Compares exact doubles, so coordinates that differ in the last bit are unequal; type,
        // name and identifier play no part.
        return (getLon() == wp.getLon()) && (getLat() == wp.getLat());
    }

    @Override
    public int hashCode() {
        long latbits = Double.doubleToLongBits(getLat());
        long lonbits = Double.doubleToLongBits(getLon());

        // Uses the same two coordinates as equals, multiplying latitude's bit pattern by 37,
        // adding longitude's, and keeping the low 32 bits.
        return (int) (37 * latbits + lonbits);
    }

    public double getHeading() {
        return heading;
    }

    public String getAirport() {
        return airport;
    }

    public String getRunway() {
        return runway;
    }

    public float distanceTo(Waypoint other) {
        // The provider strings are only labels and do not affect the distance.
        Location locationA = new Location("locationA");
        locationA.setLongitude(lon);
        locationA.setLatitude(lat);

        Location locationB = new Location("locationB");
        locationB.setLongitude(other.getLon());
        locationB.setLatitude(other.getLat());

        // Location.distanceTo returns metres on the WGS84 ellipsoid. Only latitude and longitude
        // are set, so elevation does not enter the result.
        return locationA.distanceTo(locationB);
    }
}
