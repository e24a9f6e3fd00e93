/*
 * Binds MediaModel rows that show the name, the duration text and a play or pause icon, and keeps
 * one playingPosition that decides which row shows pause. A row tap does not move that position by
 * itself: it passes the model, the current playingPosition and the tapped index to PlayListener.
 * The highlight changes only through setPlayingPosition, which redraws just the affected rows.
 */
package com.music.editor.diy.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.music.editor.diy.R;
import com.music.editor.diy.entity.MediaModel;

import java.util.List;

/**
 * Audio rows to pick from. Tapping a row reports it to the listener; the playing row shows the
 * pause icon and doubles as the selection.
 */
public class PickerAudioAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    /**
     * -1 means no row; only setPlayingPosition changes it, so edits to the list do not shift it.
     */
    private int playingPosition = -1;
    private PlayListener listener;

    public PickerAudioAdapter(List<MediaModel> list) {
        this(list, R.layout.item_picker_audio);
    }

    /**
     * For audio lists with another row layout that has the same name, duration and play views.
     */
    protected PickerAudioAdapter(List<MediaModel> list, int layoutResId) {
        super(layoutResId, list);
        setOnItemClickListener((adapter, view, position) -> {
            if (listener != null) {
                // playingPosition is passed before any change, so the listener can compare it with
                // position; equal values mean the playing row was tapped again.
                listener.onPlay(getItem(position), playingPosition, position);
            }
        });
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public PickerAudioAdapter setListener(PlayListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * -1 marks no row. Only the old and the new row are redrawn.
     */
    public void setPlayingPosition(int position) {
        int old = playingPosition;
        playingPosition = position;
        // Example: moving from row 2 to row 5 redraws rows 2 and 5; clearing from 5 to -1 redraws
        // only row 5.
        if (old != -1) {
            notifyItemChanged(old);
        }
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MediaModel item) {
        holder.setText(R.id.item_name, item.getName())
                .setText(R.id.item_duration, item.getDuration())
                .setImageResource(R.id.item_play,
                        holder.getLayoutPosition() == playingPosition ? R.mipmap.ic_pause : R.mipmap.ic_play);
    }

    public interface PlayListener {
        /**
         * playingPosition is the row playing before this tap (-1 none); position is the tapped row.
         */
        void onPlay(MediaModel model, int playingPosition, int position);
    }
}
