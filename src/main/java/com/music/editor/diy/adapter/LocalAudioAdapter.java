package com.music.editor.diy.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.music.editor.diy.R;
import com.music.editor.diy.entity.MediaModel;

import java.util.List;

/**
 * Audio rows with a play/pause button and a "to text" button. The row at playingPosition shows
 * the pause icon.
 */
public class LocalAudioAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    private int playingPosition = -1;
    private ItemActionListener listener;

    public LocalAudioAdapter(List<MediaModel> list) {
        super(R.layout.item_local_audio, list);
        addChildClickViewIds(R.id.item_play, R.id.item_to_text);
        setOnItemChildClickListener((adapter, view, position) -> {
            if (listener == null) {
                return;
            }
            if (view.getId() == R.id.item_play) {
                listener.onPlay(getItem(position), playingPosition, position);
            } else {
                listener.onMore(getItem(position));
            }
        });
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * -1 marks no row. Only the old and the new row are redrawn.
     */
    public void setPlayingPosition(int position) {
        int old = playingPosition;
        playingPosition = position;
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

    public interface ItemActionListener {
        /**
         * playingPosition is the row playing before this tap (-1 none); position is the tapped row.
         */
        void onPlay(MediaModel model, int playingPosition, int position);

        /**
         * The row's "to text" button.
         */
        void onMore(MediaModel model);
    }
}
