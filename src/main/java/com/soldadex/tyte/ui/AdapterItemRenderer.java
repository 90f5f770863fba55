package com.soldadex.tyte.ui;

/**
 * A view that renders one item of an adapter. The adapters cast the root of each inflated row
 * layout to this interface, so the root view class must implement it.
 *
 * @param <A> the adapter the row belongs to
 * @param <T> the item type; padding rows pass null
 */
public interface AdapterItemRenderer<A, T> {

    void render(A adapter, int position, T item);
}
