/*
 * addData appends each sample to a bounded deque under its lock and requests a redraw. onDraw
 * walks the deque from newest to oldest, starting at the right edge and stepping left. Each bar's
 * height scales with the sample's magnitude. The deque is the only state shared between the
 * producing thread and the UI thread, so both sides lock on it.
 */
package com.music.editor.diy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Scrolling waveform of the latest recorded samples: one vertical bar per sample, newest on the
 * right.
 */
public class WaveView extends View {
    /**
     * Samples kept on screen; older ones scroll off the left edge.
     */
    private static final int MAX_SAMPLES = 300;
    /**
     * Only read or changed inside synchronized (samples), by addData and onDraw.
     */
    private final ArrayDeque<Short> samples = new ArrayDeque<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#4A90E2"));
        paint.setStrokeWidth(2);
    }

    /**
     * May be called from the recorder's thread: the redraw is posted.
     */
    public void addData(short sample) {
        synchronized (samples) {
            samples.addLast(sample);
            // The oldest sample is dropped right after each add, so the size never goes above
            // MAX_SAMPLES.
            if (samples.size() > MAX_SAMPLES) {
                samples.removeFirst();
            }
        }
        // postInvalidate is called outside the lock and is the invalidate that may be used from a
        // thread other than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        // Each sample gets width / 300 pixels, e.g. a 600 px view places bars 2 px apart.
        float step = (float) getWidth() / MAX_SAMPLES;
        // The newest bar sits half a step in from the right edge; with fewer than 300 samples the
        // left part stays empty.
        float x = getWidth() - step / 2;
        synchronized (samples) {
            Iterator<Short> newestFirst = samples.descendingIterator();
            while (newestFirst.hasNext()) {
                // At least 1 px, so silence still shows as a line.
                float half = Math.max(1f, Math.abs(newestFirst.next()) / 32768f * middle);
                // Math.abs of a short gives an int, so -32768 becomes 32768 and a full-scale
                // sample gives half equal to middle, a bar spanning the whole height.
                canvas.drawLine(x, middle - half, x, middle + half, paint);
                x -= step;
            }
        }
    }
}
