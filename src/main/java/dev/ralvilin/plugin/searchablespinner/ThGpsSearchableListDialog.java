/*
 * Shows a searchable list of strings as a DialogFragment wrapping an AlertDialog. newInstance
 * stores the items in the fragment arguments; onCreateDialog inflates the layout and setData reads
 * the items back into an adapter and wires the search field. Each keystroke rebuilds the adapter
 * from a case-insensitive substring match against the full list. A row tap reports the tapped
 * string and its row index to the item listener and closes the dialog. Title, button text and
 * listeners are set through setters before the dialog is shown; only the item listener is saved
 * across recreation.
 */
package dev.ralvilin.plugin.searchablespinner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.toptoche.searchablespinnerlibrary.SearchableListDialog;

import dev.ralvilin.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ThGpsSearchableListDialog extends DialogFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {


    public interface SearchableItem<T> extends Serializable {
        void onSearchableItemClicked(T item, int position);
    }

    public interface OnSearchTextChanged {
        void onSearchTextChanged(String strText);
    }

    /**
     * Argument key for the item list; newInstance writes it and setData reads it.
     */
    private static final String ITEMS = "items";
    private DialogInterface.OnClickListener _onClickListener;
    /**
     * Must be set before any row is tapped, since the row click handler calls it without a null
     * check.
     */
    private SearchableListDialog.SearchableItem _searchableItem;

    private String _strTitle;
    private String _strPositiveButtonText;

    private ListView _listViewItems;
    private SearchView _searchView;

    /**
     * The full unfiltered list; every search filters against this rather than against what is
     * currently shown.
     */
    private List<String> originalList = new ArrayList<>();
    private ArrayAdapter listAdapter;
    private SearchableListDialog.OnSearchTextChanged _onSearchTextChanged;

    /**
     * items must be a Serializable List of Strings, such as an ArrayList; the cast here fails for
     * a non-Serializable list, and setData reads the elements back as Strings.
     */
    public static ThGpsSearchableListDialog newInstance(List items) {
        ThGpsSearchableListDialog dialog = new ThGpsSearchableListDialog();
        Bundle args = new Bundle();
        args.putSerializable(ITEMS, (Serializable) items);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the keyboard hidden when the dialog first appears; onCreateDialog sets the same
        // mode on the AlertDialog's window.
        getDialog()
                .getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Restores the item listener after the fragment is recreated; title and button text are
        // not saved, so they fall back to the defaults below.
        if (savedInstanceState != null)
            _searchableItem = (SearchableListDialog.SearchableItem) savedInstanceState.getSerializable("item");

        // Inflated with no parent because the AlertDialog supplies its own container through
        // setView.
        View convertView = inflater.inflate(R.layout.searchable_list_dialog, null);
        setData(convertView);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setView(convertView);
        // Defaults apply when the setters were not called; a null listener leaves the button to
        // just dismiss the dialog.
        alertDialog.setPositiveButton(_strPositiveButtonText == null ? "CLOSE" : _strPositiveButtonText, _onClickListener);
        alertDialog.setTitle(_strTitle == null ? "Select Item" : _strTitle);

        AlertDialog alert = alertDialog.create();
        alert.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return alert;
    }

    /**
     * Saves the item listener so onCreateDialog can restore it; the listener object must be
     * serializable to be stored in the bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("item", _searchableItem);
        super.onSaveInstanceState(outState);
    }


    public void setTitle(String strTitle) {
        _strTitle = strTitle;
    }


    public void setPositiveButton(String strPositiveButtonText) {
        _strPositiveButtonText = strPositiveButtonText;
    }

    public void setPositiveButton(String strPositiveButtonText, DialogInterface.OnClickListener onClickListener) {
        _strPositiveButtonText = strPositiveButtonText;
        _onClickListener = onClickListener;
    }


    public void setOnSearchableItemClickListener(SearchableListDialog.SearchableItem searchableItem) {
        _searchableItem = searchableItem;
    }

    public void setOnSearchTextChangedListener(SearchableListDialog.OnSearchTextChanged onSearchTextChanged) {
        _onSearchTextChanged = onSearchTextChanged;
    }


    private void setData(final View view) {


        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        _searchView = (SearchView) view.findViewById(R.id.search);
        // Links the search field to the host activity's searchable configuration.
        _searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        _searchView.setIconifiedByDefault(false);
        _searchView.setOnQueryTextListener(this);
        _searchView.setOnCloseListener(this);
        // Clearing focus and hiding the keyboard keep the list visible when the dialog opens.
        _searchView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_searchView.getWindowToken(), 0);


        originalList = (List<String>) getArguments().getSerializable(ITEMS);

        _listViewItems = (ListView) view.findViewById(R.id.listItems);
        listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, originalList);

        _listViewItems.setAdapter(listAdapter);
        _listViewItems.setTextFilterEnabled(true);

        _listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long l) {
                // i indexes the current adapter, which may be filtered, so both the item and
                // position refer to the filtered list. For example with items Apple, Banana,
                // Cherry and query "an", tapping row 0 reports ("Banana", 0).
                _searchableItem.onSearchableItemClicked(listAdapter.getItem(i), i);
                getDialog().dismiss();
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard; filtering already happened on each text change.
        _searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {

        // A new list each time leaves originalList untouched by the adapter built below.
        List<String> result = new ArrayList<>();
        if(TextUtils.isEmpty(newQuery)) {
            result.addAll(originalList);
        } else {
            List<String> filteredList = getFilteredListByQuery(newQuery);
            result.addAll(filteredList);
        }

        // listAdapter is replaced, not just the ListView's adapter, because the row click handler
        // reads items from listAdapter.
        listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, result);
        _listViewItems.setAdapter(listAdapter);

        // Called after the list is updated, including when the query is cleared to empty.
        if (_onSearchTextChanged != null)
            _onSearchTextChanged.onSearchTextChanged(newQuery);

        return true;
    }

    public boolean onClose() {
        return false;
    }

    /**
     * Case-insensitive substring match that keeps the original order; for example "AN" matches
     * "Banana" and "Mango" but not "Apple". An empty query returns originalList itself, not a
     * copy.
     */
    private List<String> getFilteredListByQuery(String query) {
        if(TextUtils.isEmpty(query)) return originalList;

        List<String> list = new ArrayList<>();
        if(originalList != null && originalList.size() > 0) {
            int size = originalList.size();
            for (int i = 0; i < size; i++) {
                String value = originalList.get(i);
                if(value.toLowerCase().contains(query.toLowerCase())) {
                    list.add(value);
                }
            }
        }

        return list;
    }
}
