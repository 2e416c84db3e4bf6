package dev.ralvilin.db;

import android.database.Cursor;

/**
 * A row object that fills itself from the current row of a cursor.
 */
public interface DbCursorHolder {
    /**
     * Reads only the row the cursor is positioned on; the caller moves the cursor.
     */
    void onBind(Cursor cursor);
}
