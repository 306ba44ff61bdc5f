/*
 * Turns a finger's path across a centred 3x3 grid of dots into an ordered list of cells, each used
 * at most once. A touch down clears the old pattern, moves add each dot the finger comes near, and
 * lifting reports a copy of the list. The pattern stays drawn until the next touch or
 * clearPattern. The grid is a square sized by the shorter side of the view, and the display mode
 * only picks the colour.
 */
package cn.evvetra.account.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid of dots: a finger drawn across them makes a pattern, which is reported to the
 * OnPatternListener when the finger lifts.
 */
public class LockPatternView extends View {

    /**
     * Only this view creates cells, nine of them, and patterns hold those same instances, so cells
     * can be compared by identity.
     */
    public static class Cell {
        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final Cell[][] cells = new Cell[3][3];
    /**
     * Mirrors which cells are already in pattern, so a cell is added at most once per drawing.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * The latest finger position, used for the trailing line from the last cell while drawing is
     * true.
     */
    private float touchX, touchY;
    private boolean drawing;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                cells[row][column] = new Cell(row, column);
            }
        }
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        // Clearing always returns to the Correct colour, so a Wrong display does not outlast the
        // next touch.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        // The first term centres the grid on the longer side: for a 300 by 600 view, cells are
        // 100, centerX(0) is 0 + 50 = 50 and centerY(0) is 150 + 50 = 200.
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (row + 0.5f);
    }

    /**
     * The cell whose dot lies within a third of a cell of the point, or null.
     */
    private Cell cellAt(float x, float y) {
        // For 100-pixel cells the reach is about 33 pixels, so the space between dots selects
        // nothing.
        float radius = cellSize() / 3;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
                    return cells[row][column];
                }
            }
        }
        return null;
    }

    private void addCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell != null && !selected[cell.row][cell.column]) {
            selected[cell.row][cell.column] = true;
            pattern.add(cell);
            if (listener != null) {
                // The listener gets a read-only view of the live list, which keeps changing as
                // cells are added.
                listener.onPatternCellAdded(Collections.unmodifiableList(pattern));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The listener hears onPatternCleared before onPatternStart, then
                // onPatternCellAdded if the touch lands on a dot.
                clearPattern();
                drawing = true;
                if (listener != null) {
                    listener.onPatternCleared();
                    listener.onPatternStart();
                }
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last move event are checked in order first, so a fast
                // swipe still picks up the dots it crossed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // A lift without any dot reports nothing; the listener gets its own copy,
                // unaffected by later touches.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.GREEN;
        float radius = cellSize() / 8;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(color);
        // Segments go first so the dots are drawn over them; the stroke is half the dot radius,
        // and both scale with the cell size.
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1), to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), paint);
        }
        if (drawing && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setColor(selected[row][column] ? color : Color.LTGRAY);
                canvas.drawCircle(centerX(column), centerY(row), radius, paint);
            }
        }
    }
}
