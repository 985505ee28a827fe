/*
 * Keeps its items in a plain list; add, addAll and clear change it and call notifyDataSetChanged,
 * so every visible row is rebound. The subclass makes rows in onCreateItemView, they are wrapped
 * in a ViewWrapper, and the row view's own bind fills them. A click passes from the row's listener
 * to onItemClick and from there to the registered OnItemClickListener.
 */
package no.syrorix.mobillett.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. Subclasses supply the row view; each row binds its
 * item and reports clicks through onItemClick to the listener.
 */
public abstract class RecyclerViewAdapterBase<T, V extends View & ViewWrapper.Binder<T>> extends RecyclerView.Adapter<ViewWrapper<T, V>> {

    /**
     * Subclasses read this list directly; changing it without a notify call leaves the shown rows
     * stale.
     */
    protected List<T> items = new ArrayList<>();
    private OnItemClickListener<T, V> onItemClickListener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewWrapper<T, V> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewWrapper<>(onCreateItemView(parent, viewType));
    }

    protected abstract V onCreateItemView(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(ViewWrapper<T, V> holder, int position) {
        // Passes an empty payload list, so subclasses need to override only the three-argument
        // form.
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }

    @Override
    public void onBindViewHolder(final ViewWrapper<T, V> holder, int position, List<Object> payloads) {
        final V view = holder.getView();
        final T data = items.get(position);
        view.bind(data);
        // Each bind sets a new listener, replacing the one for the item this view showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position, so clicks stay right after rows move.
                onItemClick(holder.getAdapterPosition(), view, data);
            }
        });
    }

    /**
     * position can be RecyclerView.NO_POSITION (-1) when the row was removed before the click;
     * with no listener set, the click is dropped.
     */
    public void onItemClick(int position, V view, T data) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, view, data);
        }
    }

    public void setOnItemClickListener(OnItemClickListener<T, V> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener<T, V> {
        void onItemClick(int position, V view, T data);
    }
}
