/*
 * Abstract base for the app's screens. Subclasses supply a title and a layout id. onCreate
 * registers on a private ScopedBus and requests an options menu. onCreateView inflates the layout,
 * lets initViews find optional error widgets, and wires swipe-to-refresh and the error button to
 * onRefreshView. The host activity must implement FragmentHost, which onAttach checks; the host
 * receives the title on every resume. renderError fills and shows the error panel, and
 * setShowError hides it.
 */
package com.soldadex.tyte.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldadex.tyte.R;
import com.soldadex.tyte.ScopedBus;
import com.soldadex.tyte.ui.ScrollChildSwipeRefreshLayout;
import com.soldadex.tyte.ui.actions.HideKeyboardAction;
import com.soldadex.tyte.utils.DebugUtils;

public abstract class BaseFragment extends Fragment {
    private static final String LOGTAG = BaseFragment.class.getSimpleName();

    /**
     * Any of these stays null when the layout lacks the matching id, so every use checks for null
     * first.
     */
    protected View     errorView;
    protected TextView errortitle;
    protected TextView errortext;
    protected ImageView errorimg;
    protected Button   errorbtn;

    /**
     * Never assigned in this class. It stays null unless a subclass sets it in initViews, and only
     * then does onCreateView configure it.
     */
    protected ScrollChildSwipeRefreshLayout swiperefresh;

    /**
     * Both are read in onCreate, so subclasses must set them before that, for example in their
     * constructor.
     */
    protected int        optionMenuID = 0;
    protected boolean    refreshable  = false;

    private final ScopedBus scopedBus = new ScopedBus();
    public interface FragmentHost {
        void setTitle(Fragment f, CharSequence title);
        void setShowRefreshMenu(ListFragment f, boolean showRefresh);
    }
    /**
     * Assigned in onAttach and null until then, so noteTitleChanged does nothing before attach.
     */
    protected FragmentHost myHost = null;

    public abstract String getTitle();
    public abstract int getLayoutID();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBus().register(this);
        // With optionMenuID 0 and refreshable false, no options menu is requested; either a menu
        // id or refreshable turns it on.
        setHasOptionsMenu(optionMenuID != 0 || refreshable);
        DebugUtils.log(getClass().getSimpleName());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutID(), container, false);
        // initViews runs before the check below, so a subclass override can assign swiperefresh in
        // time to be configured.
        initViews(v);

        if(swiperefresh != null) {
            swiperefresh.setProgressBackgroundColorSchemeResource(R.color.swipeRefreshBGColor);
            swiperefresh.setColorSchemeResources(R.color.swipeRefreshColor1, R.color.swipeRefreshColor2, R.color.swipeRefreshColor3, R.color.swipeRefreshColor4);
            // A swipe passes true for fromUser, while the error button passes false.
            swiperefresh.setOnRefreshListener(() -> onRefreshView(true));
            if(!refreshable) {
                // A non-refreshable screen still gets the colours but cannot be pulled.
                swiperefresh.setEnabled(false);
            }
        }

        if(errorbtn != null) {
            errorbtn.setOnClickListener(view -> onRefreshView(false));
        }
        return v;
    }

    public void noteTitleChanged() {
        if(myHost != null)
            myHost.setTitle(this, getTitle());
    }

    /**
     * Overrides must call super to keep the error widgets, which renderError and setShowError
     * depend on.
     */
    protected void initViews(View face) {
        errorView  = face.findViewById(R.id.error);
        errortitle = face.findViewById(R.id.errortitle);
        errortext  = face.findViewById(R.id.errortext);
        errorimg   = face.findViewById(R.id.errorimg);
        errorbtn   = face.findViewById(R.id.errorbtn);
    }

    @Override
    public void onResume() {
        super.onResume();
        noteTitleChanged();
        scopedBus.resumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the screen pauses.
        HideKeyboardAction.post();
        scopedBus.paused();
    }

    public void renderError(int titleResId, int textResId, int imgResId, int btnResId) {
        if(errortitle != null)
            errortitle.setText(titleResId);

        if(errortext != null)
            errortext.setText(textResId);

        if(errorimg != null)
            errorimg.setImageResource(imgResId);

        if(errorbtn != null) {
            // A button resource id of 0 hides the button instead of setting its text.
            if(btnResId == 0) {
                errorbtn.setVisibility(View.GONE);
            } else {
                errorbtn.setVisibility(View.VISIBLE);
                errorbtn.setText(btnResId);
            }
        }
        setShowError(true);
    }

    public void renderConnectionError() {
        renderError(
                R.string.error_connection_title,
                R.string.error_connection_text,
                R.drawable.err_severe,
                R.string.error_connection_button
        );
    }

    public void setShowError(boolean showIt) {
        if(errorView != null)
            errorView.setVisibility(showIt ? View.VISIBLE : View.GONE);
    }

    public boolean isShowingError() {
        // Returns false when the layout has no error view at all.
        return errorView != null && errorView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that does not implement FragmentHost throws immediately.
        if (!(activity instanceof FragmentHost))
            throw new ClassCastException("Activity must implement FragmentHost");
        myHost = (FragmentHost) activity;
    }

    public void setRefreshing(boolean bool) {
        if (swiperefresh != null)
            swiperefresh.setRefreshing(bool);
    }

    /**
     * By default this only stops the refresh spinner; subclasses override it to reload their
     * content.
     */
    public void onRefreshView(boolean fromUser) {
        setRefreshing(false);
    }

    protected ScopedBus getBus() {
        return scopedBus;
    }
}
