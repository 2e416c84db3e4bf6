// Stand-in for SearchableSpinner's SearchableListDialog (com.toptoche.searchablespinnerlibrary):
// the app's own dialog does the listing and searching and only uses these two callback types.
package com.toptoche.searchablespinnerlibrary;

import java.io.Serializable;

public class SearchableListDialog {

    /**
     * Serializable because the app's dialog keeps it in its saved state.
     */
    public interface SearchableItem<T> extends Serializable {
        void onSearchableItemClicked(T item, int position);
    }

    public interface OnSearchTextChanged {
        void onSearchTextChanged(String strText);
    }
}
