package com.soldadex.tyte.extras;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.soldadex.tyte.AppTestBase;
import com.soldadex.tyte.R;
import com.soldadex.tyte.ui.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/** The logged-in shell, its menu and its current screen, for the tests of the screens the menu opens. */
abstract class ExtrasTestBase extends AppTestBase {

    protected MainActivity main;
    private ActivityController<MainActivity> controller;

    /** Starts the shell, closing the one started before, which would answer the bus too. */
    protected MainActivity launchMain() {
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    protected void menu(int itemId) {
        main.onOptionsItemSelected(new RoboMenuItem(itemId));
        shadowOf(getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T current() {
        shadowOf(getMainLooper()).idle();
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The rows a list shows, after a layout pass. */
    protected static List<View> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }
}
