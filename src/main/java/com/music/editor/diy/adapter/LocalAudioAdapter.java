/*
 * Extends PickerAudioAdapter with the item_local_audio row and routes taps on its two buttons to
 * ItemActionListener. The pause icon still comes from the base class's playingPosition, which only
 * setPlayingPosition changes.
 */
package com.music.editor.diy.adapter;

import com.music.editor.diy.R;
import com.music.editor.diy.entity.MediaModel;

import java.util.List;

/**
 * Audio rows with a play/pause button and a "to text" button; the playing row shows the pause
 * icon (as in PickerAudioAdapter). The buttons, not the row, report to the listener.
 */
public class LocalAudioAdapter extends PickerAudioAdapter {
    /**
     * Separate from the base class's PlayListener; the base row-click handler still runs and
     * reports to that listener if one was set.
     */
    private ItemActionListener listener;

    public LocalAudioAdapter(List<MediaModel> list) {
        super(list, R.layout.item_local_audio);
        // Only these two child ids raise child clicks, so the else branch below is always the
        // item_to_text button.
        addChildClickViewIds(R.id.item_play, R.id.item_to_text);
        setOnItemChildClickListener((adapter, view, position) -> {
            if (listener == null) {
                return;
            }
            if (view.getId() == R.id.item_play) {
                listener.onPlay(getItem(position), getPlayingPosition(), position);
            } else {
                listener.onMore(getItem(position));
            }
        });
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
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
