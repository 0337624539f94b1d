// Stand-in for the PatternLockView library (com.andrognito.patternlockview), which no registry serves here.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots. A finger drawn across it picks dots, each once, and the listeners are told
 * of the pattern as it grows and when the finger lifts.
 */
public class PatternLockView extends View {

    /**
     * Unlike the library's Dot, which is shared per cell through Dot.of and exposes getRow and
     * getColumn, this Dot is built anew for each hit, has no equals, and offers only getId.
     */
    public static class Dot {
        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /** 0 to 8, row by row. */
        public int getId() {
            return row * SIZE + column;
        }
    }

    /**
     * The grid is fixed at three by three, whereas the library's dot count can be set.
     */
    private static final int SIZE = 3;
    /** Values for setViewMode: the colour the drawn pattern is shown in. */
    private static final int CORRECT = 0;
    private static final int WRONG = 2;

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final boolean[] selected = new boolean[SIZE * SIZE];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = CORRECT;
    private boolean drawing;
    private float touchX;
    private float touchY;

    /**
     * The attrs reach only View here, so none of the library's XML attributes are read, such as
     * its dot count, colours or sizes; the published view applies them in its constructor.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    /**
     * Only WRONG changes the colour here, and every other mode, including the library's auto-draw
     * mode, draws as correct in fixed colours that cannot be configured.
     */
    public void setViewMode(int mode) {
        viewMode = mode;
        invalidate();
    }

    public void clearPattern() {
        resetPattern();
        for (PatternLockViewListener listener : listeners) {
            listener.onCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        Arrays.fill(selected, false);
        viewMode = CORRECT;
        drawing = false;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    private float dotRadius() {
        return Math.min(cellWidth(), cellHeight()) / 10f;
    }

    /** The dot within a third of a cell of the point, or null. */
    private Dot dotAt(float x, float y) {
        float hitRadius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                if (Math.hypot(x - centerX(column), y - centerY(row)) <= hitRadius) {
                    return new Dot(row, column);
                }
            }
        }
        return null;
    }

    private void addDot(Dot dot) {
        if (selected[dot.getId()]) return;
        boolean first = pattern.isEmpty();
        if (!first) {
            // A stroke that passes over an unused dot on its way picks that dot too.
            Dot last = pattern.get(pattern.size() - 1);
            int rowSpan = dot.row - last.row;
            int columnSpan = dot.column - last.column;
            if (rowSpan % 2 == 0 && columnSpan % 2 == 0) {
                Dot middle = new Dot(last.row + rowSpan / 2, last.column + columnSpan / 2);
                if (!selected[middle.getId()]) {
                    selected[middle.getId()] = true;
                    pattern.add(middle);
                }
            }
        }
        selected[dot.getId()] = true;
        pattern.add(dot);
        if (first) {
            for (PatternLockViewListener listener : listeners) {
                listener.onStarted();
            }
        }
        List<Dot> progress = new ArrayList<>(pattern);
        for (PatternLockViewListener listener : listeners) {
            listener.onProgress(progress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                drawing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) return true;
                break;
            case MotionEvent.ACTION_UP:
                if (!drawing) return true;
                drawing = false;
                Dot last = dotAt(touchX, touchY);
                if (last != null) addDot(last);
                invalidate();
                if (!pattern.isEmpty()) {
                    List<Dot> complete = new ArrayList<>(pattern);
                    for (PatternLockViewListener listener : listeners) {
                        listener.onComplete(complete);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return true;
        }
        Dot dot = dotAt(touchX, touchY);
        if (dot != null) addDot(dot);
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = viewMode == WRONG ? Color.rgb(0xF4, 0x43, 0x36) : Color.rgb(0x21, 0x96, 0xF3);
        float radius = dotRadius();
        pathPaint.setColor(color);
        pathPaint.setStrokeWidth(radius);
        if (!pattern.isEmpty()) {
            Path path = new Path();
            for (int i = 0; i < pattern.size(); i++) {
                Dot dot = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(dot.column), centerY(dot.row));
                } else {
                    path.lineTo(centerX(dot.column), centerY(dot.row));
                }
            }
            if (drawing) {
                path.lineTo(touchX, touchY);
            }
            canvas.drawPath(path, pathPaint);
        }
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                boolean on = selected[row * SIZE + column];
                dotPaint.setColor(on ? color : Color.GRAY);
                canvas.drawCircle(centerX(column), centerY(row), on ? radius * 1.5f : radius, dotPaint);
            }
        }
    }
}
