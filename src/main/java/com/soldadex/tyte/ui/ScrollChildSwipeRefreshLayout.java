package com.soldadex.tyte.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * This layout can be used to decorate an inner layout which contains a listview which can scroll 
 */
public class ScrollChildSwipeRefreshLayout extends SwipeRefreshLayout {

	public ScrollChildSwipeRefreshLayout(Context context) {
		super(context);
	}

	public ScrollChildSwipeRefreshLayout(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	@Override
	public boolean canChildScrollUp() {
		// Direction -1 asks whether the target can still scroll up; while it can, a downward swipe
		// scrolls the list instead of starting a refresh. setTarget must be given the scrolling
		// view first.
		return ViewCompat.canScrollVertically(target, -1);
	}

	View target;

	public View getTarget() {
		return target;
	}

	public void setTarget(View target) {
		this.target = target;
	}

}
