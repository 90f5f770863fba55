/*
 * A full-screen dialog that pages through a gallery's media with a ViewPager. The gallery object
 * is handed over in a field, and only the start index goes into the arguments. onCreateView builds
 * the pager, or dismisses the dialog when no gallery survived. Each page is a plain ImageView that
 * the API loads at huge size.
 */
package com.soldadex.tyte.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.TyteApi;
import com.soldadex.tyte.data.api.model.Medium;

/**
 * Full-screen pager over the media of a MediaGallery, opened at a given index.
 */
public class MediaGalleryFragment extends DialogFragment {
    public static final String TAG = "MediaGalleryFragment";
    /**
     * Argument key for the page to open first.
     */
    private static final String START_INDEX = "start_index";

    /**
     * Held in a field like the profile in ProfileActionDialogFragment. After recreation it is null
     * and the dialog closes.
     */
    MediaGallery gallery;
    ViewPager pager;

    /**
     * Only the start index is put in the Bundle, and the gallery rides in the field. Recreation
     * therefore restores the index but not the media.
     */
    public static MediaGalleryFragment newInstance(MediaGallery gallery, int startIndex) {
        MediaGalleryFragment f = new MediaGalleryFragment();
        Bundle args = new Bundle();
        args.putInt(START_INDEX, startIndex);
        f.setArguments(args);
        f.gallery = gallery;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a black, title-less full-screen theme, so the image fills the display.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new ViewPager(inflater.getContext());
        // A view with no ID has its state skipped when the hierarchy is saved, so the generated ID
        // lets the pager keep its position.
        pager.setId(View.generateViewId());
        // onCreateView must still return a view, so the empty pager is returned. The state-loss
        // variant is used because this can run during restoration.
        if (gallery == null || gallery.media == null) {
            dismissAllowingStateLoss();
            return pager;
        }
        pager.setAdapter(new GalleryPagerAdapter());
        // The false flag jumps straight to the page without a scroll animation. ViewPager clamps
        // an index beyond the count to the last page.
        pager.setCurrentItem(getArguments().getInt(START_INDEX), false);
        return pager;
    }

    class GalleryPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return gallery.media.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a page matches only
            // its own view.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The image is created for each page. destroyItem drops it again, so no views are
            // reused between pages.
            Medium m = gallery.media.get(position);
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Media the viewer may not see yet show the explicit drawable instead.
            SoldaDex.API().setImage(getActivity(), image, TyteApi.Size.Huge, m.imgsrc, 0, 0,
                    m.explicit, m.released);
            // Matching the container in both directions lets FIT_CENTER scale the image to the
            // whole screen.
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages the pager drops out of its offscreen window are removed here and built anew on
            // return.
            container.removeView((View) object);
        }
    }
}
