package com.soldadex.tyte.ui.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.TyteApi;
import com.soldadex.tyte.data.api.model.Medium;
import com.soldadex.tyte.data.api.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * Square thumbnails for a range of Photo and Video items, with a play overlay on videos. An item
 * without a server image yet shows its local preview.
 */
public class ProfileImagesAdapter extends BaseAdapter {

    final Context context;
    List<?> media = new ArrayList<>();
    int from = 0;
    int to = 0;
    int cellSize = 0;
    boolean playButtonSmall = false;

    public ProfileImagesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows media[from] up to, not including, media[to], each cellSize pixels square.
     */
    public void setData(List<?> media, int from, int to, int cellSize) {
        this.media = media;
        this.from = from;
        this.to = Math.min(to, media.size());
        this.cellSize = cellSize;
        notifyDataSetChanged();
    }

    public void setPlayButtonSmall(boolean small) {
        playButtonSmall = small;
    }

    @Override
    public int getCount() {
        return Math.max(0, to - from);
    }

    @Override
    public Medium getItem(int position) {
        return (Medium) media.get(from + position);
    }

    @Override
    public long getItemId(int position) {
        return from + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Medium m = getItem(position);
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new ViewGroup.LayoutParams(cellSize, cellSize));
        int gap = Math.max(1, cellSize / 40);
        cell.setPadding(gap, gap, gap, gap);

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!TextUtils.isEmpty(m.imgsrc)) {
            SoldaDex.API().setImage(context, image, TyteApi.Size.Small, m.imgsrc, 0, 0, m.explicit, m.released);
        } else if (m.preview != null) {
            Glide.with(context).load(m.preview).centerCrop().into(image);
        }

        if (m instanceof Video) {
            ImageView play = new ImageView(context);
            play.setImageResource(android.R.drawable.ic_media_play);
            int playSize = playButtonSmall ? cellSize / 2 : cellSize / 3;
            cell.addView(play, new FrameLayout.LayoutParams(playSize, playSize, Gravity.CENTER));
        }
        return cell;
    }
}
