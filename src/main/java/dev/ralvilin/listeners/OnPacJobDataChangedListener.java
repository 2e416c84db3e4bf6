package dev.ralvilin.listeners;

import dev.ralvilin.api.model.PacJob;

/**
 * Receives the updated job after the server changed it, so the screen can show the new data.
 */
public interface OnPacJobDataChangedListener {
    /**
     * Called with the changed job; the listener decides what to redraw.
     */
    void onPacJobChanged(PacJob pacJob);
}
