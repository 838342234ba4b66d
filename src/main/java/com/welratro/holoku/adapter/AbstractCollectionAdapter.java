/*
 * Holds a list of elements for an Android list view and turns each element into a row. Each
 * mutating call changes the backing list and then calls notifyDataSetChanged so the attached view
 * redraws. getView asks the subclass's onCreateView for a new row only when no recycled view is
 * passed, and stores the subclass's view holder in that row's tag. It then always calls
 * onUpdateView to bind the element at that position. Subclasses read the holder back with
 * getViewHolder and find child views through ViewHolder.getView.
 */
package com.welratro.holoku.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractCollectionAdapter<E> extends BaseAdapter implements CollectionAdapter<E> {

    //region Instance Variables

    private final List<E> mElements;
    /**
     * Built once from the constructor's context and handed to every onCreateView call.
     */
    private final LayoutInflater mInflater;

    //endregion Instance Variables

    //region Constructor

    public AbstractCollectionAdapter(Context context) {
        mElements = new ArrayList<E>();
        mInflater = LayoutInflater.from(context);
    }

    public AbstractCollectionAdapter(Context context, Collection<? extends E> elements) {
        this(context);
        // The elements are copied into the adapter's own list, so later changes to the passed
        // collection do not appear here.
        mElements.addAll(elements);
    }

    //endregion Constructor

    //region CollectionAdapter<E> Implementation

    @Override
    public final boolean add(E element) {
        boolean result = mElements.add(element);
        // Notifying after each change keeps getCount and the visible rows in step with the list.
        notifyDataSetChanged();
        return result;
    }

    @Override
    public final boolean addAll(Collection<? extends E> elements) {
        boolean result = mElements.addAll(elements);
        notifyDataSetChanged();
        return result;
    }

    @Override
    public final boolean remove(E element) {
        boolean result = mElements.remove(element);
        notifyDataSetChanged();
        return result;
    }

    @Override
    public final boolean contains(E element) {
        boolean result = mElements.contains(element);
        notifyDataSetChanged();
        return result;
    }

    @Override
    public final void clear() {
        mElements.clear();
        notifyDataSetChanged();
    }

    //endregion CollectionAdapter<E> Implementation

    //region BaseAdapter Overrides

    @Override
    public final int getCount() {
        return mElements.size();
    }

    @Override
    public final E getItem(int position) {
        // Valid positions run from 0 to getCount() - 1; with 3 elements, position 3 throws here
        // instead of reaching the list.
        if (position < 0 || position >= mElements.size()) {
            throw new IndexOutOfBoundsException(
                    String.format("Cannot retrieve element at position %d with item count %d.", position, mElements.size()));
        }
        return mElements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the element's hashCode, so equal elements report the same id.
        return getItem(position).hashCode();
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // A null view means there is nothing to recycle; a recycled view already carries its
        // holder in its tag, so creation and holder setup are skipped.
        if (view == null) {
            view = onCreateView(position, parent, mInflater);
            view.setTag(onCreateViewHolder(view, position));
        }

        // Binding runs on every call, for new and recycled rows alike.
        onUpdateView(position, view, getItem(position));
        return view;
    }

    //endregion BaseAdapter Overrides

    //region Utility Methods

    protected final <V extends ViewHolder> V getViewHolder(View view) {
        // The tag is cast to whatever holder type the caller expects; if onCreateViewHolder was
        // not overridden, the tag and so the result are null.
        return (V) view.getTag();
    }

    protected ViewHolder onCreateViewHolder(View v, int position) {
        return null;
    }

    //endregion Utility Methods

    //region Abstract Methods

    protected abstract View onCreateView(int position, ViewGroup parent, LayoutInflater inflater);

    protected abstract void onUpdateView(int position, View v, E entry);

    //endregion Abstract Methods

    //region View Holder Pattern

    protected abstract class ViewHolder {

        /**
         * Root row view whose children getView searches.
         */
        private View mV;

        public ViewHolder(View v) {
            mV = v;
        }

        protected final <V extends View> V getView(int id) {
            V result = null;

            try {
                // findViewById returns null when no child has the id, and that null is returned as
                // is.
                result = (V) mV.findViewById(id);
            }
            catch (ClassCastException e) {
                Log.e("TAG", "Could not cast View to concrete class.", e);
                throw e;
            }

            return result;
        }

    }

    //endregion View Holder Pattern

}
