// Stand-in for Google Play services, which is absent here (see README): the members this app calls.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class AppIndexApi {
    private final Map<Action, GoogleApiClient> started = new HashMap<>();

    public void start(GoogleApiClient client, Action action) {
        started.put(action, client);
    }

    public void end(GoogleApiClient client, Action action) {
        started.remove(action);
    }

    /** The actions started and not yet ended, with their clients, as the index service holds them. */
    public Map<Action, GoogleApiClient> getStarted() {
        return started;
    }
}
