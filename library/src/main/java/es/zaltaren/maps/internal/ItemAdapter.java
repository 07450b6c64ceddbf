/*
 * getItemCount and getItemViewType both depend only on whether items is empty. An empty list gives
 * a count of 1 and TYPE_EMPTY at every position. onCreateViewHolder inflates the empty layout for
 * that type and otherwise asks the subclass for a row, and onBindViewHolder binds only item rows.
 */
package es.zaltaren.maps.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import es.zaltaren.maps.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that shows its items through the subclass's rows, or a single empty-result row
 * (EmptyResultViewHolder) while it has no items.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_EMPTY = 1;

    public final Context context;
    public List<T> items = new ArrayList<>();

    public ItemAdapter(Context context) {
        this.context = context;
    }

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    public void setItems(List<T> items) {
        // Keeps the list that is passed in, not a copy, and redraws every row. The list must not
        // be null, because getItemCount calls isEmpty on it.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Null for the empty-result row or any position without an item.
     */
    @Nullable
    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // Example: with no items the count is 1 and getItem(0) returns null; with three items the
        // count is 3.
        return items.isEmpty() ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.isEmpty() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_EMPTY) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            return new EmptyResultViewHolder(inflater.inflate(R.layout.zaltaren_empty_result, parent, false));
        }
        return onCreateItemViewHolder(inflater, parent);
    }

    /**
     * The empty-result row keeps the text of its layout.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            onBindItemViewHolder(holder, position);
        }
    }
}
