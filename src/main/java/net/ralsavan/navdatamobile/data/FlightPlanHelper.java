/*
 * Declares an empty class with no fields or methods.
 */
package net.ralsavan.navdatamobile.data;

public class FlightPlanHelper {

}
