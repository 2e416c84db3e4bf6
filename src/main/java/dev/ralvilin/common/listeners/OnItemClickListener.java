package dev.ralvilin.common.listeners;

/**
 * Reports a click on a list row by its adapter position.
 */
public interface OnItemClickListener {
    /**
     * Gets only the position, so the listener looks up the item itself.
     */
    void onClick(int position);
}
