/*
 * Lays out its inflated child views as equal-width tabs and keeps exactly one of them selected.
 * When inflation finishes, each child is registered in order and given a zero width with weight 1
 * and a click handler, and the first one is selected. A click first moves the selection and then
 * tells the current listener. After inflation, a null passed to setTabListener is replaced by an
 * empty listener.
 */
package com.soldadex.tyte.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** A component responsible for displaying a collection of small touch-enabled tabs. All of the tabs
 *  are given equal weight.
 */
public class TabBar extends LinearLayout {
    
    private final List<View> tabs;
    private TabListener tabListener;
    private TabListener dummyListener;
    private int selectedIndex;
    
    public TabBar(Context context) {
        super(context);
        tabs = new ArrayList<>();
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new ArrayList<>();
    }

    public TabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tabs = new ArrayList<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Context context = getContext();

        init(context);
    }

    private void init(Context context) {

        // Both fields point to the same no-op listener, which setTabListener reuses when it is
        // given null.
        tabListener = dummyListener = new TabListener() {

            @Override
            public void onTabClicked(int position, View view) {
            }

        };

        // Look up the backgroundStacked attribute from the action bar style;
        // the resulting drawable is not used.
        final int[] backgroundStackedAttr = new int[] { android.R.attr.backgroundStacked };
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.actionBarStyle, typedValue, true);
        TypedArray a = context.getTheme().obtainStyledAttributes(typedValue.resourceId, backgroundStackedAttr);
        a.getDrawable(0);
        a.recycle();
        
        // Children present at inflation time become tabs in child order; views added later are not
        // registered.
        int count = getChildCount();
        for(int i=0; i<count; i++) {  
            View child = getChildAt(i);
            addTab(child);
        }

    }

    private void addTab(View view) {
        // The index is the tab count before adding, so the third child gets position 2, and the
        // click handler keeps this value.
        int position = tabs.size();
        view.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                selectTab(position);
                tabListener.onTabClicked(position, view);
            }
        });
        // Zero width with weight 1 makes the LinearLayout split its width evenly across the tabs.
        view.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        view.setClickable(true);
        view.setFocusable(true);
        tabs.add(view);    
        
        if(tabs.size()==1) {
            selectTab(0);
        }
    }
    
    private void unselectAll() {
        for(View view : tabs) {
            view.setSelected(false);
        }
    }
    
    public void selectTab(int position) {
        // Positions at or past the tab count are ignored, which leaves the current selection and
        // selectedIndex unchanged.
        if(position >= tabs.size()) return;
        
        View view = tabs.get(position);
        unselectAll();
        view.setSelected(true);
        selectedIndex = position;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
    
    public void setTabListener(TabListener tabListener) {
        if(tabListener==null) tabListener = dummyListener;
        this.tabListener = tabListener;
    }

    public interface TabListener  {
        public void onTabClicked(int position, View view);
    }
    
}
