// Stands in for the drag-to-reorder GridView of a dynamic grid library (here e.b.a.e_2):
// a(int) starts edit mode, a() tells whether it is on, b() stops it. In edit mode a drag (down on
// an item, move over other cells, up) moves that item, reordering the list of the
// BaseDynamicGridAdapter set on the grid.
package e.b.a;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class e_2 extends GridView {

    private boolean editMode;
    private int dragPosition = AdapterView.INVALID_POSITION;
    /** The GridView itself is tracking a touch (started outside edit mode) that it must drop. */
    private boolean gridTouchActive;

    public e_2(Context context) {
        super(context);
    }

    /** Starts edit mode; position is the item a touch already in progress drags. */
    public void a(int position) {
        editMode = true;
        dragPosition = gridTouchActive ? position : AdapterView.INVALID_POSITION;
    }

    /** Whether edit mode is on. */
    public boolean a() {
        return editMode;
    }

    /** Stops edit mode. */
    public void b() {
        editMode = false;
        dragPosition = AdapterView.INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In edit mode the grid takes every touch, even over item views that handle touches.
        return editMode || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (!editMode) {
            if (action == MotionEvent.ACTION_DOWN) {
                gridTouchActive = true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                gridTouchActive = false;
            }
            return super.onTouchEvent(ev);
        }
        if (gridTouchActive) {
            // The long press that started edit mode began as a normal grid touch: cancel it there.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            gridTouchActive = false;
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragPosition = position;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragPosition != AdapterView.INVALID_POSITION && position != AdapterView.INVALID_POSITION
                        && position != dragPosition) {
                    ListAdapter adapter = getAdapter();
                    if (adapter instanceof BaseDynamicGridAdapter) {
                        ((BaseDynamicGridAdapter<?>) adapter).reorderItems(dragPosition, position);
                        dragPosition = position;
                    }
                }
                if (action == MotionEvent.ACTION_UP) {
                    dragPosition = AdapterView.INVALID_POSITION;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragPosition = AdapterView.INVALID_POSITION;
                break;
            default:
                break;
        }
        return true;
    }
}
