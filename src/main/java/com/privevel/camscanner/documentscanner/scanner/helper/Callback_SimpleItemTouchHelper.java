/*
 * An ItemTouchHelper callback that lets a RecyclerView's items be reordered by long-press drag in
 * any direction and passes each move to an ItemTouchHelperAdapter. Swiping is turned off, and the
 * adapter's last position can never be dragged.
 */
package com.privevel.camscanner.documentscanner.scanner.helper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class Callback_SimpleItemTouchHelper extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;

    public Callback_SimpleItemTouchHelper(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // The last item (the add-page tile) gets no drag flags and cannot be picked up.
        final int dragFlags = viewHolder.getAdapterPosition() == (recyclerView.getAdapter().getItemCount() - 1) ? 0 : ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Layout positions are passed, so the adapter receives the on-screen indices of the
        // dragged row and of the row it is over.
        mAdapter.onItemMove(source.getLayoutPosition(), target.getLayoutPosition());
        // Returning true tells ItemTouchHelper that the move was accepted, so the drag continues
        // from the new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
