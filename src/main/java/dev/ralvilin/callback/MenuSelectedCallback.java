package dev.ralvilin.callback;

/**
 * Runs the action of a menu entry when the entry is tapped.
 */
public interface MenuSelectedCallback {
    /**
     * Takes no arguments, so the action must capture whatever it needs.
     */
    void onSelected();
}
