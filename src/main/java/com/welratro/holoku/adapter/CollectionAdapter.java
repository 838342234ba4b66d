/*
 * Defines a list adapter whose contents can be added to, removed, searched and cleared, with typed
 * item access.
 */
package com.welratro.holoku.adapter;

import android.widget.ListAdapter;

import java.util.Collection;

public interface CollectionAdapter<E> extends ListAdapter {

    boolean add(E element);

    boolean addAll(Collection<? extends E> elements);

    boolean remove(E element);

    boolean contains(E element);

    void clear();

    E getItem(int position);

}
