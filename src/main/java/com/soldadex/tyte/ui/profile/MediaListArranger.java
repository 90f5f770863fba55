package com.soldadex.tyte.ui.profile;

import com.soldadex.tyte.data.api.model.Medium;
import com.soldadex.tyte.data.api.model.ProfileData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Splits the media of a profile into a first list (public media) and a second list (explicit
 * media), each in a short and a long version, to be shown in rows of a fixed number of cells.
 */
public class MediaListArranger {
    public final ProfileData profileData;
    public final int columns;
    public final int cellSize;

    /**
     * All media: the first list followed by the second.
     */
    public final List<Medium> medialist = new ArrayList<>();
    public final List<Medium> list1short;
    public final List<Medium> list1long = new ArrayList<>();
    public final List<Medium> list2short;
    public final List<Medium> list2long = new ArrayList<>();

    /**
     * @param firstListMaxSize length of the short first list
     * @param cellSize edge of one cell in pixels
     */
    public MediaListArranger(ProfileData d, int columns, int firstListMaxSize, int cellSize) {
        this.profileData = d;
        this.columns = columns;
        this.cellSize = cellSize;

        List<Medium> all = new ArrayList<>();
        if (d.photos != null)
            Collections.addAll(all, d.photos);
        if (d.videos != null)
            Collections.addAll(all, d.videos);
        for (Medium m : all) {
            if (m.explicit)
                list2long.add(m);
            else
                list1long.add(m);
        }
        // The short second list is a single row.
        list1short = list1long.subList(0, Math.min(firstListMaxSize, list1long.size()));
        list2short = list2long.subList(0, Math.min(columns, list2long.size()));

        medialist.addAll(list1long);
        medialist.addAll(list2long);
    }

    /**
     * The media of both short lists, in the order they are shown.
     */
    public List<Medium> getShortMedialist() {
        List<Medium> result = new ArrayList<>(list1short);
        result.addAll(list2short);
        return result;
    }

    public List<Medium> getList(boolean firstList, boolean longList) {
        if (firstList)
            return longList ? list1long : list1short;
        return longList ? list2long : list2short;
    }
}
