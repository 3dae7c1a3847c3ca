/*
 * Runs a search from a search intent and lists the matching database rows. Tapping a row builds a
 * Waypoint from that row's columns and opens NavMap with it. The activity may be reused for a
 * later search; the new intent then replaces the old one and the list is rebuilt.
 */
package net.ralsavan.navdatamobile;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.sql.SQLException;

import net.ralsavan.navdatamobile.data.DatabaseHelper;
import net.ralsavan.navdatamobile.data.SearchAdapter;
import net.ralsavan.navdatamobile.data.Waypoint;

public class SearchResults extends ListActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Get the intent, verify the action and get the query
        Intent intent = getIntent();
        handleIntent(intent);       
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Stored so that later getIntent calls see this search, not the one the activity started
        // with.
        setIntent(intent);
        handleIntent(intent);
    }
    
	private void handleIntent(Intent intent) {
	    // Other actions leave the list without an adapter, so nothing is shown.
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	      String query = intent.getStringExtra(SearchManager.QUERY);

	      simpleSearch(query);
	    }
	}
	
	private void simpleSearch(String query) {
		DatabaseHelper helper = new DatabaseHelper(this.getApplicationContext());
		try {
			helper.openDatabase();
			// Perform the search
            Cursor mCursor = helper.executeSearch(query);
            SearchAdapter mAdapter = new SearchAdapter(this.getApplicationContext(), 
            		mCursor, 
            		0);
            setListAdapter(mAdapter);
		} catch ( SQLException e ) { 
	           e.printStackTrace();
	    }
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {		
		// The adapter hands back its cursor moved to the tapped row. Every column read below must
		// exist, or getColumnIndexOrThrow throws IllegalArgumentException.
		SearchAdapter searchAdapter = (SearchAdapter) l.getAdapter();
		
		//Get the cursor, positioned to the entry that matches the search.
        Cursor cursor = (Cursor) searchAdapter.getItem(position);
        
        //Construct waypoint from the cursor data.
		Waypoint wpt = new Waypoint(
						cursor.getString(cursor.getColumnIndexOrThrow("type")), 
						cursor.getDouble(cursor.getColumnIndexOrThrow("lat")),
						cursor.getDouble(cursor.getColumnIndexOrThrow("lon")), 
						cursor.getDouble(cursor.getColumnIndexOrThrow("elevation")),
						cursor.getDouble(cursor.getColumnIndexOrThrow("frequency")), 
						cursor.getDouble(cursor.getColumnIndexOrThrow("range")), 
						cursor.getString(cursor.getColumnIndexOrThrow("identifier")), 
						cursor.getString(cursor.getColumnIndexOrThrow("name")), 
						cursor.getDouble(cursor.getColumnIndexOrThrow("heading")), 
						cursor.getString(cursor.getColumnIndexOrThrow("airport")), 
						cursor.getString(cursor.getColumnIndexOrThrow("runway"))
					);

		// The waypoint travels under the "result" key, and finishing afterwards drops the results
		// from the back stack.
		Intent data = new Intent();
		data.putExtra("result", wpt);
		data.setClass(this, NavMap.class);
		
		startActivity(data);
		
		//Close the search results
		finish();	
	}
}
