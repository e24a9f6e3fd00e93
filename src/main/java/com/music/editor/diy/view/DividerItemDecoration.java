/*
 * getItemOffsets reserves height pixels below every row except the last, and onDraw fills exactly
 * that strip with the paint colour. Both use the same last-row test, so the painted strips line up
 * with the reserved space.
 */
package com.music.editor.diy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of a fixed height, painted in one colour, between the rows of a vertical list (orientation
 * 0, the only one used). No gap after the last row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int height;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation, int height, int color) {
        this.height = height;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A view being removed reports NO_POSITION (-1), which is below the bound, so it still
        // keeps its gap while it animates out.
        int position = parent.getChildAdapterPosition(view);
        // getItemCount covers the current layout pass, e.g. with 5 items positions 0 to 3 get the
        // gap and position 4 gets none.
        if (position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < state.getItemCount() - 1) {
                // The strip starts at the child's bottom edge, inside the space getItemOffsets
                // added, and spans the list width between its left and right padding.
                canvas.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                        child.getBottom() + height, paint);
            }
        }
    }
}
