package com.soldadex.tyte.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soldadex.tyte.utils.ThreadPreconditions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic Base Class for Adapter with Objects
 *
 *
 * @param <AdapterClass> Type of self (for type). E.g. <code>ExtendedAdapter&lt;ChatHistoryAdapter&gt;</code>
 *
 */
public class ExtendedAdapter<AdapterClass extends ExtendedAdapter> extends BaseAdapter {

	protected LayoutInflater inflater;

	// Stores mapping of type information, in the order registered, so the first entry has type 0
	final Map<Class<?>, ViewTypeMapping> viewMappings = new LinkedHashMap<Class<?>, ViewTypeMapping>();

	// Stores the actual data for this adapter
	protected List<Object> datalist = new ArrayList<Object>();

	boolean hasStableIds = true;
	/**
	 * minSize pads getCount() with empty rows; a maxSize of -1 means the real list is not capped.
	 */
	int minSize = 0;
	int maxSize = -1;

	/**
	 *
	 * @param context The current context. The inflater is created from context.
	 * @param hasStableIds true if item ids are stable across updates.
	 */
	public ExtendedAdapter(Context context, boolean hasStableIds) {

		inflater = LayoutInflater.from(context);
		this.hasStableIds = hasStableIds;

	}

	public ExtendedAdapter(Context context) {

		inflater = LayoutInflater.from(context);

	}

	/**
	 *
	 * @param modelClass - The class of object this mapping is for: i.e. the object's this.getClass() return value
	 * @param viewClass - The renderer for that particular layout: i.e. A derivative of {@link AdapterItemRenderer}
	 * @param layout - Layout id of a valid layout that exists in either resources or a layout file (i.e. dialog_item)
	 * @param <ModelClass> The model type the renderer handles
	 * @param <SubClassOfModelClass> The mapped class, must be a subtype of <ModelClass>
	 * @param <ViewClass> The view class for this mapping. Must be a subclass of {@link AdapterItemRenderer}
	 */
	public <ModelClass, SubClassOfModelClass extends ModelClass, ViewClass extends AdapterItemRenderer<AdapterClass,ModelClass>> void addMapping(Class<SubClassOfModelClass> modelClass, Class<ViewClass> viewClass, int layout) {

		// The type number is the mapping count before this entry, so the first class registered
		// gets 0, the next 1, and so on, keeping types within getViewTypeCount().
		viewMappings.put(modelClass, new ViewTypeMapping(viewMappings.size(), viewClass, layout));

	}

	/** Make the associated listview update its data
	 *
	 * Needs to be called from gui thread
	 *
	 */
	public void update() {
		ThreadPreconditions.checkOnMainThread();
		notifyDataSetChanged();
	}

	public void setData(List<Object> data) {

		// The list is kept as given, not copied, so later changes to it appear after the next
		// update().
		datalist = data;

		update();
	}

	/**
	 * Set this to -1 for no limit
	 */
	public void setMaxSize(int max) {
		maxSize = max;
		// Any non-negative maximum must be at least minSize; -1 skips the check.
		if(maxSize>=0 && maxSize < minSize) throw new AssertionError("setMinSize: Parameter Error");
	}

	public int getRealCount() {
		if(datalist==null) return 0;
		return datalist.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);

		if(convertView==null) {

			// Need to inflate
			ViewTypeMapping viewType;
			if(item!=null) {
				// Normal Call - Initially we need to inflate a view - adapter needs to know what we want to render
				viewType = viewMappings.get(item.getClass());
			}
			else {
				// Dummy Call - no item at this position
				// We use the first entry as a dummy (works if they all have the same layout...)
				viewType = (ViewTypeMapping) viewMappings.values().toArray()[0];
			}

			// The layout's root view must itself be an AdapterItemRenderer because of the cast
			// below; passing parent without attaching lets its layout params be resolved.
			convertView = inflater.inflate(viewType.getLayout(), parent, false);

		}

		((AdapterItemRenderer) convertView).render(this, position, item);// We have just one renderer for the adapter (Which must be Extended Adapter)
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return viewMappings.size();
	}

	@Override
	public int getItemViewType(int position) {

		Object item = getItem(position);

		if(item!=null) {
			ViewTypeMapping viewType = viewMappings.get(item.getClass());
			return viewType.getType();
		}
		else {
			// Padding rows share type 0, the first mapping registered, matching the dummy layout
			// chosen in getView.
			return 0; // just return the first type..
		}

	}

	@Override
	public int getCount() {

		// Real list size, limited by max size and padded to min size

		int count = getRealCount();
		if(getMaxSize()>=0) count = Math.min(count, getMaxSize());

		// Example: 3 items, max 10, min 5 gives 5 rows, and positions 3 and 4 render with a null
		// item; 12 items, max 10, min 5 gives 10 rows.
		return Math.max(getMinSize(), count);

	}

	@Override
	public Object getItem(int position) {
		return position < getRealCount() ? datalist.get(position) : null; // Can be out of bounds if no data is set and/or scrolling down far
	}

	@Override
	public long getItemId(int position)
	{
		Object item = getItem(position);
		// Padding rows all get id 0; real rows use the item's hashCode.
		if(item==null) return 0;

		return item.hashCode();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int getMinSize() {
		return minSize;
	}

	@Override
	public boolean hasStableIds() {
		return hasStableIds;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	public void setMinSize(int min) {
		minSize = min;
	}

	/*
	 * Information Object
	 */
	private static class ViewTypeMapping {
		private final int typeNum;
		private final int layout;
		private final Class<?> clazz;

		public ViewTypeMapping(int typeNum, Class<?> clazz, int layout) {
			this.typeNum = typeNum;
			this.layout = layout;
			this.clazz = clazz;
		}

		public int getLayout() {
			return layout;
		}

		public int getType() {
			return typeNum;
		}

		public Class<?> getViewClass() {
			return clazz;
		}
	}

}
