/*
 * Callback with no arguments, signalled when a model changes.
 */
package com.welratro.holoku.listeners;

public interface ModelChangedListener {

    void onModelChanged();

}
