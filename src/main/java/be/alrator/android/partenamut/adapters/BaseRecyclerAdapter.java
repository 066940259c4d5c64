/*
 * Base for RecyclerView adapters that hold an item list and an optional click listener. Subclasses
 * bind their rows and call addClickListenerToPosition so that taps reach the listener together
 * with the item. refreshWithObjects, addItem and reload change mItems in place and notify the
 * view.
 */
package be.alrator.android.partenamut.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mApplicationContext;
    protected ArrayList<T> mItems;
    protected OnRecyclerItemClickListener<T, VH> mListener;

    public BaseRecyclerAdapter(Context context, ArrayList<T> items, final OnRecyclerItemClickListener<T, VH> listener) {
        mApplicationContext = context.getApplicationContext();
        mItems = items;
        mListener = listener;
    }

    protected void addClickListenerToPosition(final VH holder, final int position) {
        final View view = holder.itemView;
        // The tap handler looks up the item at the position captured here, at the moment it is
        // clicked.
        view.setOnClickListener(null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRecyclerItemClick(getItem(position), holder, position);
                }
            }
        });
    }

    public ArrayList loadItems () {
        // Always empty here, so reload clears mItems unless a subclass overrides loadItems.
        return new ArrayList();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public T getItem(int position) { return mItems.get(position); }

    public void refreshWithObjects(List<T> objects) {
        // The same list object is emptied and refilled, so the list given to the constructor
        // changes too. objects must not be mItems itself, because clear would empty it before the
        // copy.
        mItems.clear();
        mItems.addAll(objects);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        // A null list is reported as a new empty list.
        return mItems == null ? new ArrayList<T>() : mItems;
    }

    public void addItem(T item) {
        mItems.add(item);
        notifyItemInserted(mItems.size() - 1);
    }

    public void addItem(T item, int position) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void reload() {
        refreshWithObjects(loadItems());
    }

    public interface OnRecyclerItemClickListener<T, VH> {
        void onRecyclerItemClick(T item, VH vh, int position);
    }

}
