/*
 * Receives item moves and dismissals reported by Callback_SimpleItemTouchHelper.
 */
package com.privevel.camscanner.documentscanner.scanner.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
