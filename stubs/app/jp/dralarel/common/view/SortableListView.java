/*
 * Stand-in for the maker's jp.dralarel.common.view.SortableListView (library not available): a
 * ListView whose rows, while sortable, are dragged with the finger, reporting to a ValueSelector.
 */
package jp.dralarel.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class SortableListView extends ListView {

    private boolean sortable = false;

    private ValueSelector dragListener;

    private int dragFrom = -1;

    private int dragLast = -1;

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public boolean getSortable() {
        return sortable;
    }

    public void setDragListener(ValueSelector listener) {
        this.dragListener = listener;
    }

    /** The row view of the item at index, or null when that item has no view on screen. */
    public View getItemView(int index) {
        return getChildAt(index - getFirstVisiblePosition());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!sortable || dragListener == null) {
            return super.onTouchEvent(event);
        }
        boolean wasDragging = dragFrom != -1;
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragFrom = position == INVALID_POSITION ? -1 : dragListener.normalize(position);
                dragLast = dragFrom;
                break;
            case MotionEvent.ACTION_MOVE:
                if (wasDragging && position != INVALID_POSITION && position != dragLast) {
                    dragFrom = dragListener.select(dragFrom, position);
                    dragLast = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (wasDragging) {
                    boolean dropped = event.getAction() == MotionEvent.ACTION_UP && position != INVALID_POSITION;
                    dragListener.isValid(dragFrom, dropped ? position : -1);
                }
                dragFrom = -1;
                dragLast = -1;
                break;
            default:
                break;
        }
        if (wasDragging || dragFrom != -1) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
