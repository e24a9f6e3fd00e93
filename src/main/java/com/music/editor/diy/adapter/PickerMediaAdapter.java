/*
 * Shows a grid of MediaModel cells with a name, a duration and a check mark, and keeps a selection
 * list capped at maxCount. The click handler toggles the tapped item in selected and redraws only
 * that cell. convert reads the same list to show the check mark, and decodes a thumbnail from the
 * file path when the file is a decodable image.
 */
package com.music.editor.diy.adapter;

import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.music.editor.diy.R;
import com.music.editor.diy.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of media to pick. Tapping a cell selects or deselects it; once maxCount are selected,
 * unselected cells ignore taps.
 */
public class PickerMediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    /**
     * Longest side a thumbnail is decoded to, in pixels.
     */
    private static final int THUMBNAIL_SIZE = 200;
    /**
     * MediaModel does not override equals, so membership is by object identity, and two separate
     * objects for the same file count as different items.
     */
    private final ArrayList<MediaModel> selected = new ArrayList<>();

    public PickerMediaAdapter(List<MediaModel> list, int maxCount) {
        super(R.layout.item_picker_media, list);
        setOnItemClickListener((adapter, view, position) -> {
            MediaModel item = getItem(position);
            // remove returning true means the cell was selected and is now cleared; only a new
            // selection is checked against maxCount.
            if (!selected.remove(item)) {
                if (selected.size() >= maxCount) {
                    return;
                }
                selected.add(item);
            }
            notifyItemChanged(position);
        });
    }

    /**
     * In the order they were selected.
     */
    public ArrayList<MediaModel> selectedMedia() {
        // Returns a copy, so changes by the caller do not reach the adapter's selection.
        return new ArrayList<>(selected);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MediaModel item) {
        // Cells whose durationV is 0, such as images, hide the duration text.
        holder.setText(R.id.item_name, item.getName())
                .setText(R.id.item_duration, item.getDuration())
                .setGone(R.id.item_duration, item.getDurationV() == 0)
                .setVisible(R.id.item_check, selected.contains(item));
        // Images get a small decoded thumbnail; other files keep the plain cell background.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; a file that is not a decodable image leaves outWidth
        // and outHeight at zero or below and skips the second decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.getPath(), options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            options.inJustDecodeBounds = false;
            // Example: a 4000x3000 photo gives 4000 / 200 = 20, which the decoder rounds down to a
            // power of two, 16, producing about 250x188; an image 150 pixels wide gives 0, raised
            // to 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
            holder.setImageBitmap(R.id.item_image, BitmapFactory.decodeFile(item.getPath(), options));
        } else {
            // Clearing the bitmap keeps a recycled holder from showing the previous cell's
            // thumbnail.
            holder.setImageBitmap(R.id.item_image, null);
        }
    }
}
