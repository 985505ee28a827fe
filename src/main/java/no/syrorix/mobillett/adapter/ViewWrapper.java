package no.syrorix.mobillett.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds one row view of a RecyclerViewAdapterBase. The row view binds its own data.
 */
public class ViewWrapper<T, V extends View & ViewWrapper.Binder<T>> extends RecyclerView.ViewHolder {

    private V view;

    public ViewWrapper(V itemView) {
        super(itemView);
        view = itemView;
    }

    public V getView() {
        return view;
    }

    /**
     * A row view that shows one item.
     */
    public interface Binder<T> {
        void bind(T data);
    }
}
