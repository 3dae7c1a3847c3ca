/*
 * Shows a multi-choice list of the five waypoint types and tracks which ones are checked, by
 * index, in the order they were checked. Each tick changes that list at once, OK then asks the
 * NavMap to redraw, and getCheckedElements turns the stored indices back into type names.
 */
package net.ralsavan.navdatamobile;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.LinkedList;
import java.util.List;

public class FilterDialog {
	private String[] availableFilters = {"NDB", "VOR", "FIX", "ILS", "APT"};
	/**
	 * Holds indices into availableFilters; unchecking removes by Integer value, not by list
	 * position.
	 */
	private List<Integer> appliedFilters = new LinkedList<Integer>();
	private AlertDialog dialog;
	
	public FilterDialog(final NavMap context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.filter_show);
		// Passing null as the checked array starts every box unchecked.
		builder.setMultiChoiceItems(availableFilters, null, new DialogInterface.OnMultiChoiceClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
					// If the user checked the item, add it to the selected items
					appliedFilters.add(which);
				} else if (appliedFilters.contains(which)) {
					// Else, if the item is already in the array, remove it 
					appliedFilters.remove(Integer.valueOf(which));
		        }
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.updateMap(null);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

		    }		
		});
		dialog = builder.create();
	}
	
	public void show() {
		dialog.show();
	}
	
	/**
	 * Example: checking VOR and then NDB gives ["VOR", "NDB"]; with nothing checked the list is
	 * empty.
	 */
	public List<String> getCheckedElements() {
		List<String> elements = new LinkedList<String>();
		for (Integer index : appliedFilters) {
			elements.add(availableFilters[index]);
		}
		return elements;
	}
}
