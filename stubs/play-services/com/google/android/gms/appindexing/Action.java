// Stand-in for Google Play services, which is absent here (see README): the members this app calls.
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final List<Object> fields;

    private Action(String type, String name, Uri webUrl, Uri appUri) {
        fields = Arrays.<Object>asList(type, name, webUrl, appUri);
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action(type, name, webUrl, appUri);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Action && ((Action) o).fields.equals(fields);
    }

    @Override
    public int hashCode() {
        return fields.hashCode();
    }
}
