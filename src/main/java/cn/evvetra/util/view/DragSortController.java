/*
 * Turns touch events into drag calls on the DragSortListView it was built with. When that list
 * uses it as its FloatViewManager, it also recolours the dragged row and later gives the row back
 * its old background. A gesture runs down, moves, then up or cancel. Only the down event can start
 * a drag, later events are claimed only while the list reports isDragging, and the lift or cancel
 * hands its y to stopDrag. setDragHandleId has to name the handle view before touches arrive.
 */
package cn.evvetra.util.view;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Starts a drag in a DragSortListView when a row is touched on its drag handle, and drops the
 * row where the finger lifts. It sorts only: a drag starts on touch down, and rows are never
 * removed, whatever the remove and init-mode settings say.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    private final DragSortListView listView;
    private int dragHandleId;
    private boolean sortEnabled = true;
    private boolean removeEnabled;
    private int removeMode;
    private int dragInitMode;
    private int backgroundColor;
    /**
     * Background the row had before onCreateFloatView recoloured it; it is a single slot, so it
     * holds the row of the current drag only.
     */
    private Drawable savedBackground;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int dragHandleId) {
        this.dragHandleId = dragHandleId;
    }

    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    public void setRemoveEnabled(boolean removeEnabled) {
        this.removeEnabled = removeEnabled;
    }

    public void setRemoveMode(int removeMode) {
        this.removeMode = removeMode;
    }

    public void setDragInitMode(int dragInitMode) {
        this.dragInitMode = dragInitMode;
    }

    /**
     * The colour of the row while it is dragged.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX(), y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int position = listView.pointToPosition(x, y);
                // The && order keeps onHandle from running for an invalid position; returning true
                // claims the gesture so the later events come back to this listener.
                return sortEnabled && position != DragSortListView.INVALID_POSITION
                        && onHandle(position, x, y) && listView.startDrag(position);
            case MotionEvent.ACTION_MOVE:
                return listView.isDragging();
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listView.isDragging()) {
                    // Only y is passed, since stopDrag probes at the list's horizontal middle.
                    listView.stopDrag(y);
                    return true;
                }
                return false;
        }
        return false;
    }

    private boolean onHandle(int position, int x, int y) {
        // Children are counted from the first visible row, so position 12 with row 10 on top is
        // child 2.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = row.findViewById(dragHandleId);
        if (handle == null) {
            return false;
        }
        Rect rect = new Rect();
        handle.getHitRect(rect);
        // A hit rect is relative to the view's parent, so each ancestor's left and top up to the
        // row, then the row's own, are added to bring the rectangle into the list's frame.
        for (View parent = (View) handle.getParent(); parent != row; parent = (View) parent.getParent()) {
            rect.offset(parent.getLeft(), parent.getTop());
        }
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains(x, y);
    }

    @Override
    public void onCreateFloatView(View row) {
        savedBackground = row.getBackground();
        row.setBackgroundColor(backgroundColor);
    }

    @Override
    public void onDestroyFloatView(View row) {
        // Restores the background saved when the drag began, which may be null if the row had
        // none.
        row.setBackgroundDrawable(savedBackground);
    }
}
