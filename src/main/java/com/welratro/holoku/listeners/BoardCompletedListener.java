/*
 * Callback invoked with no arguments to report a completed board.
 */
package com.welratro.holoku.listeners;

public interface BoardCompletedListener {

    void boardCompleted();

}
