package dev.ralvilin.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter for a context menu dialog; each row shows the text of one choice.
 */
public class ContextMenuAdapter extends ArrayAdapter<ContextMenuAdapter.MenuChoice> {

    /**
     * Rows use the platform's single-TextView layout, so each row shows only MenuChoice.toString()
     * and nothing else.
     */
    public ContextMenuAdapter(Context context, List<MenuChoice> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    /**
     * One menu row: the text shown and the code the click handler switches on.
     */
    public static class MenuChoice {
        private String text;
        /**
         * Never shown in the row. It is only read back through getCode().
         */
        private int code;

        /**
         * There are no setters, so a choice keeps its text and code once built.
         */
        public MenuChoice(String text, int code) {
            this.text = text;
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        // ArrayAdapter shows toString() in the row.
        @Override
        public String toString() {
            return text;
        }
    }
}
