/*
 * Opening the dialog builds a multiple-choice grid and starts load(). load() fetches the user's
 * folder overview, then asks for each folder holding media of the wanted kind. Every folder reply
 * goes to add(), which appends to the shared media list and refreshes the adapter. The grid
 * therefore fills in as replies arrive. OK reads the grid's checked positions back into media
 * through the adapter and posts them for the chat.
 */
package com.soldadex.tyte.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.Medium;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.data.api.model.UserMediaListResponse;
import com.soldadex.tyte.data.api.model.UserMediaResponse;
import com.soldadex.tyte.ui.actions.MediaPickedAction;
import com.soldadex.tyte.ui.profile.ProfileImagesAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's own uploaded photos (kind 1) or videos (kind 2) of all his folders, to pick some for
 * the chat with userID. OK posts the checked ones as a MediaPickedAction.
 */
public class MediaPickerFragment extends DialogFragment {
    public static final String TAG = "MediaPickerFragment";
    private static final String USER_ID = "user_id";
    private static final String KIND = "kind";
    /**
     * Media asked for per folder.
     */
    private static final int LIMIT = 200;

    /**
     * Shared by all folder replies. Items are only ever appended, so grid positions already
     * checked keep pointing at the same medium.
     */
    final List<Medium> media = new ArrayList<>();
    GridView grid;
    ProfileImagesAdapter adapter;
    int cellSize;

    public static MediaPickerFragment newInstance(int userID, int kind) {
        MediaPickerFragment f = new MediaPickerFragment();
        Bundle args = new Bundle();
        args.putInt(USER_ID, userID);
        args.putInt(KIND, kind);
        f.setArguments(args);
        return f;
    }

    boolean videos() {
        return getArguments().getInt(KIND) == 2;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The 80 dp cell size is converted to pixels; at a density of 3 it becomes 240 px, used
        // for both the column width and the adapter cells.
        cellSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        grid = new GridView(getActivity());
        grid.setColumnWidth(cellSize);
        grid.setNumColumns(GridView.AUTO_FIT);
        // Multiple choice makes the grid record checked positions, which picked() reads, and mark
        // checked cells as activated.
        grid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        adapter = new ProfileImagesAdapter(getActivity()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Checked cells are tinted.
                FrameLayout cell = (FrameLayout) super.getView(position, convertView, parent);
                StateListDrawable mark = new StateListDrawable();
                mark.addState(new int[] { android.R.attr.state_activated }, new ColorDrawable(0x553399FF));
                cell.setForeground(mark);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        // Loading starts before the dialog exists. Results only arrive later, through the
        // listeners.
        load();

        return new AlertDialog.Builder(getActivity())
                .setTitle(videos() ? R.string.chat_attach_pick_gal_video : R.string.chat_attach_pick_gal_picture)
                .setView(grid)
                .setPositiveButton(R.string.ok, (dialog, which) -> picked())
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * The folders come first; then the media of each folder that holds some of the asked kind.
     */
    void load() {
        UserData me = SoldaDex.API().getUserData();
        // Without the logged-in user's data there is no ID to ask for, and the grid stays empty.
        if (me == null)
            return;
        SoldaDex.API().getUserMedia((UserMediaResponse response) -> {
            if (response.hasError()) {
                toast(response.error.message);
                return;
            }
            if (response.folders == null)
                return;
            for (UserMediaResponse.Folder folder : response.folders) {
                // Folders with no media of the wanted kind are skipped, so no request is sent for
                // them.
                if ((videos() ? folder.videos : folder.photos) > 0)
                    SoldaDex.API().fetchUserMediaList(me.userID, folder.id, 0, LIMIT, this::add, null);
            }
        }, null);
    }

    void add(UserMediaListResponse list) {
        if (list.hasError()) {
            toast(list.error.message);
            return;
        }
        // Both kinds may come back in one reply, and only the array for the asked kind is kept.
        Medium[] items = videos() ? list.videos : list.photos;
        if (items != null)
            Collections.addAll(media, items);
        // The whole list is passed again on each reply. With folders of 3 and 5 photos, the second
        // call shows all 8.
        adapter.setData(media, 0, media.size(), cellSize);
    }

    void picked() {
        List<Medium> picked = new ArrayList<>();
        // Positions that were checked and then unchecked can stay in the array with false, hence
        // the valueAt test.
        SparseBooleanArray checked = grid.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i))
                picked.add(adapter.getItem(checked.keyAt(i)));
        }
        // Posted even when nothing is checked, with an empty list.
        MediaPickedAction.post(getArguments().getInt(USER_ID), picked);
    }

    void toast(String message) {
        // A reply can arrive after the dialog is gone, when getActivity() would no longer give a
        // usable context.
        if (isAdded())
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
