// Stands in for the adapter base of a drag-to-reorder grid library (BaseDynamicGridAdapter,
// used with the grid e.b.a.e_2). It works on the caller's own list (no copy), so a
// reorder made in the grid changes the order of that list.
package e.b.a;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseDynamicGridAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> items;
    private final int columnCount;

    public BaseDynamicGridAdapter(Context context, List<T> items, int columnCount) {
        this.context = context;
        this.items = items;
        this.columnCount = columnCount;
    }

    public Context getContext() {
        return context;
    }

    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Moves the item at from to position to (the others shift) and refreshes the grid. */
    public void reorderItems(int from, int to) {
        T item = items.remove(from);
        items.add(to, item);
        notifyDataSetChanged();
    }
}
