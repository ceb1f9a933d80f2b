/*
 * Declares what a reorderable grid adapter supplies: per-position reorder permission, column
 * count, and item moves.
 */
package com.brimevo.browser.view.dynamic_grid;

public interface DynamicGridAdapterInterface {

	public boolean canReorder(int position);

	public int getColumnCount();

	public void reorderItems(int originalPosition, int newPosition);

}
