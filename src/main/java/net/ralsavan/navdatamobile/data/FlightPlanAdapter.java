/*
 * Shows each flight plan marker as a card in a RecyclerView and turns drags and swipes into swap
 * and removePoint calls on the shared FlightPlan. Type, identifier and frequency are parsed from
 * the marker title, split on '%'. Distance and heading come from the FlightPlan lists. The card at
 * currentDestination gets a separate border.
 */
package net.ralsavan.navdatamobile.data;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;

import net.ralsavan.navdatamobile.R;
import net.ralsavan.navdatamobile.ui.ItemTouchHelperAdapter;
import net.ralsavan.navdatamobile.ui.ItemTouchHelperViewHolder;

public class FlightPlanAdapter extends
        RecyclerView.Adapter<FlightPlanAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * The same FlightPlan object the caller passed, so moves and dismissals here change it in
     * place.
     */
    private FlightPlan fp;

    public FlightPlanAdapter(FlightPlan fp) {
        this.fp = fp;
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.fp_item, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Get item from the flight plan
        Marker waypoint = fp.getMarkers().get(position);
        // A single field means a FIX whose identifier is the whole title. Otherwise fields 0, 2
        // and optional 3 are type, identifier and frequency, and field 1 is not read. For example,
        // "VOR%a%ABC%113.9" gives VOR, ABC and 113.9.
        String[] waypointTitle = waypoint.getTitle().split("%");
        String type;
        String identifier;
        double frequency = 0.0;

        if(waypointTitle.length == 1) {
            type = "FIX";
            identifier = waypointTitle[0];
        } else {

            type = waypointTitle[0];
            // A title with exactly two fields throws ArrayIndexOutOfBoundsException here.
            identifier = waypointTitle[2];
            if (waypointTitle.length > 3)
                frequency = Double.parseDouble(waypointTitle[3]);
        }

        getWaypointCard(holder.itemView, type, identifier, frequency, position);
    }

    @Override
    public int getItemCount() {
        // Return flight plan size
        return fp.getMarkers().size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves by adjacent swaps so all three FlightPlan lists shift together. Moving 1 to 3
        // swaps (1,2) then (2,3), so the items at 2 and 3 each move up one place.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                fp.swap(i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                fp.swap(i, i - 1);
            }
        }
        // Only the move is notified: a full change would detach the held row and end the drag.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        fp.removePoint(position);
        notifyItemRemoved(position);
        // A full rebind follows because every later card's index, and so its highlight, distance
        // and heading, has shifted.
        notifyDataSetChanged();
    }

    public void updateFlightPlan(FlightPlan fp) {
        // Only swaps the reference; the views refresh only when the caller notifies the adapter.
        this.fp = fp;
    }

    public void getWaypointCard(View v, String wType, String wID, double freq, int dest) {
        View cLayout = v.findViewById(R.id.screenLayout);

        // The highlight is matched by position, so after a drag it follows the index rather than
        // the waypoint.
        if(fp.getCurrentDestination() == dest)
            cLayout.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.card_border_current));
        else
            cLayout.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.card_border));


        TextView freqText = v.findViewById(R.id.freqText);
        TextView freqFreq = v.findViewById(R.id.idFreq);
        TextView idLoc = v.findViewById(R.id.idloc);
        TextView nmRange = v.findViewById(R.id.distanceTo);
        TextView headingTo = v.findViewById(R.id.headingTo);

        // Always set. FIX and APT hide it, and NDB, VOR and ILS show it; any other type keeps the
        // visibility left in the recycled view.
        freqFreq.setText(Double.toString(freq));

        if(wType.equals("FIX")) {
            freqText.setVisibility(View.INVISIBLE);
            freqFreq.setVisibility(View.INVISIBLE);
        }
        else
            if(wType.equals("NDB")) {

                freqText.setVisibility(View.VISIBLE);
                freqFreq.setVisibility(View.VISIBLE);
            }
            else
            if(wType.equals("VOR")) {
                freqText.setVisibility(View.VISIBLE);
                freqFreq.setVisibility(View.VISIBLE);
            } else
            if(wType.equals("ILS")) {
                freqText.setVisibility(View.VISIBLE);
                freqFreq.setVisibility(View.VISIBLE);
            }
            else if(wType.equals("APT")) {
                freqText.setVisibility(View.INVISIBLE);
                freqFreq.setVisibility(View.INVISIBLE);
            }

        idLoc.setText(wID);
        // Values are from the last updatePosition; a newly added point shows 0.
        nmRange.setText(Float.toString(fp.getDistanceTo(dest)));
        headingTo.setText(Integer.toString(fp.getHeadingTo(dest)));

    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemSelected() {
            // Highlights the card while it is dragged or swiped; onItemClear makes it transparent
            // again.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
