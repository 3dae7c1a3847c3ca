package net.ralsavan.navdatamobile.ui;

/**
 * Callbacks an ItemTouchHelper makes into the adapter that owns the list data. Implementations
 * must update that data before sending the matching notify call, so the positions stay consistent.
 */
public interface ItemTouchHelperAdapter {

	/**
	 * Called when an item has been dragged far enough to trigger a move. This is called every time
	 * an item is shifted, and <strong>not</strong> at the end of a "drop" event.<br/>
	 * <br/>
	 * Implementations should call {@link RecyclerView.Adapter#notifyItemMoved(int, int)} after
	 * adjusting the underlying data to reflect this move.
	 * 
	 * @param fromPosition The start position of the moved item.
	 * @param toPosition Then resolved position of the moved item.
	 * @return True if the item was moved to the new adapter position.
	 * 
	 * @see RecyclerView.ViewHolder#getAdapterPosition()
	 */
	boolean onItemMove(int fromPosition, int toPosition);

	/**
	 * Called when an item has been dismissed by a swipe.<br/>
	 * <br/>
	 * Implementations should call {@link RecyclerView.Adapter#notifyItemRemoved(int)} after
	 * adjusting the underlying data to reflect this removal.
	 * 
	 * @param position The position of the item dismissed.
	 * 
	 * @see RecyclerView.ViewHolder#getAdapterPosition()
	 */
	void onItemDismiss(int position);
}
