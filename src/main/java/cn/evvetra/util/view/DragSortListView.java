package cn.evvetra.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to another place; a DragSortController feeds it the
 * touches, and the DropListener hears where a row was dropped.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Marks the row that is being dragged, and unmarks it when it is dropped.
     */
    public interface FloatViewManager {
        void onCreateFloatView(View row);

        void onDestroyFloatView(View row);
    }

    private DropListener dropListener;
    private FloatViewManager floatViewManager;
    private boolean dragEnabled;
    private int dragFrom = INVALID_POSITION;
    private View floatView;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setFloatViewManager(FloatViewManager floatViewManager) {
        this.floatViewManager = floatViewManager;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public boolean isDragging() {
        return dragFrom != INVALID_POSITION;
    }

    /**
     * Starts dragging the row at position; false while dragging is off or no row is there.
     */
    public boolean startDrag(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (!dragEnabled || row == null) {
            return false;
        }
        dragFrom = position;
        floatView = row;
        if (floatViewManager != null) {
            floatViewManager.onCreateFloatView(row);
        }
        return true;
    }

    /**
     * Drops the dragged row at the row under y, or at the first or last row when y lies above
     * or below them.
     */
    public void stopDrag(int y) {
        if (!isDragging()) {
            return;
        }
        int to = pointToPosition(getWidth() / 2, y);
        if (to == INVALID_POSITION) {
            to = y < 0 || getChildCount() == 0 || y < getChildAt(0).getTop() ? 0 : getCount() - 1;
        }
        int from = dragFrom;
        dragFrom = INVALID_POSITION;
        if (floatViewManager != null) {
            floatViewManager.onDestroyFloatView(floatView);
        }
        floatView = null;
        if (dropListener != null) {
            dropListener.drop(from, to);
        }
    }
}
