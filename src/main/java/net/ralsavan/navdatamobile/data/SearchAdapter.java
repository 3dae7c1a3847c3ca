/*
 * Binds rows of a navigation-data cursor to list items: newView inflates the search_item layout,
 * and bindView fills its icon, label and frequency views from the cursor's type, identifier, name
 * and frequency columns. The type string, compared with the Waypoint constants, decides three
 * things: the icon, whether the frequency is visible, and whether the stored frequency is divided
 * by 100. CursorAdapter reuses row views, so each bindView call overwrites the text of the views
 * it sets.
 */
package net.ralsavan.navdatamobile.data;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.ralsavan.navdatamobile.R;

public class SearchAdapter extends CursorAdapter {

    /**
     * Passes the cursor and flags straight to CursorAdapter. The cursor must hold type,
     * identifier, name and frequency columns for bindView.
     */
    public SearchAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates with attachToRoot false because the list attaches the returned row itself.
        return LayoutInflater.from(context).inflate(R.layout.search_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ImageView iconImageView = view.findViewById(R.id.icon);
        TextView idlocTextView = view.findViewById(R.id.idloc);
        TextView frequencyTextView = view.findViewById(R.id.frequency);


        // Extract properties from cursor
        String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing. type
        // must be non-null because it is compared below with type.equals.
        String identifier = cursor.getString(cursor.getColumnIndexOrThrow("identifier"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        double frequency = cursor.getDouble(cursor.getColumnIndexOrThrow("frequency"));

        // styling depending on type

        if (type.equals(Waypoint.FIX)) {
            iconImageView.setImageResource(R.drawable.waypoint_icon);
            // INVISIBLE rather than GONE keeps the frequency's space in the row layout.
            frequencyTextView.setVisibility(View.INVISIBLE);
        }
        else if (type.equals(Waypoint.NDB)) {
            iconImageView.setImageResource(R.drawable.ndb_icon);
            frequencyTextView.setVisibility(View.VISIBLE);
        }
        else if (type.equals(Waypoint.VOR)) {
            iconImageView.setImageResource(R.drawable.vor_icon);
            frequencyTextView.setVisibility(View.VISIBLE);
            // VOR and ILS frequencies are stored scaled by 100, so 11370 becomes 113.7 before
            // display; Waypoint.getFrequency applies the same scaling.
            frequency = frequency/100D;
        }
        else if (type.equals(Waypoint.ILS)) {
            iconImageView.setImageResource(R.drawable.ils_icon);
            frequencyTextView.setVisibility(View.VISIBLE);
            frequency = frequency/100D;
        }
        else if (type.equals(Waypoint.AIRPORT)) {
            iconImageView.setImageResource(R.drawable.airport_icon2);
            frequencyTextView.setVisibility(View.INVISIBLE);
        }


        // display fixes with only one identifier
        if (!type.equals(Waypoint.FIX)) {
            // Non-fix rows show the name followed by the identifier in parentheses, for example
            // "NAME (ID)".
            idlocTextView.setText(name + " " + "(" + identifier + ")");
        }
        else {
            idlocTextView.setText(identifier);

        }

        // Text is set for every type, even when hidden; Double.toString gives strings such as
        // "113.7" or "350.0".
        frequencyTextView.setText(Double.toString(frequency));
    }

}
