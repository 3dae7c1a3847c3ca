// Stand-in for Google Play services, which is absent here (see README): the members this app calls.
package com.google.android.gms.appindexing;

public final class AppIndex {
    public static final Object API = "AppIndex.API";
    public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
