package ru3ch.ncforza.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru3ch.ncforza.R;

/**
 * Kontrola predstavlja search bar. Listener se obavestava o upitu,
 * uz bool parametar koji kaze da li je upit novi.
 */

public class SearchBar extends LinearLayout {

    private View root;
    private EditText searchInput;
    private SearchListener listener;
    private String lastQuery;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = inflater.inflate(R.layout.control_search_bar, this);
        lastQuery = "";

        searchInput = (EditText) root.findViewById(R.id.c_search_bar_etxt_search);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });

        View searchButton = root.findViewById(R.id.c_search_bar_imgbtn_search);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSearch();
            }
        });
    }


    /**
     * Focus moves to root so the text box loses focus before the listener runs.
     */
    private void submitSearch() {
        root.requestFocus();
        String _searchText = getSearchText();
        boolean _queryNew;
        // A query counts as new only when its trimmed text differs from the last submitted one, so
        // resubmitting "abc" or " abc " reports isNew false.
        if (!_searchText.equals(lastQuery)) {
            lastQuery = _searchText;
            _queryNew = true;
        } else {
            _queryNew = false;
        }
        // With no listener set, the query is still recorded as last, so a later listener sees it
        // as not new.
        if (listener != null) {
            listener.onSearch(_searchText, _queryNew);
        }
    }


    /** Menja vidljivost search bar-a.
     */
    public void toggle() {
        // Uses the overridden isShown, which checks only root visibility, not ancestors.
        setSearchVisible(!isShown());
    }

    /**
     * Postavlja vidljivost i brise tekst u search bar-u.
     * @param value - Vidljivost.
     */
    public void setSearchVisible(boolean value) {
        // GONE rather than INVISIBLE frees the bar's layout space when hidden.
        root.setVisibility(value ? View.VISIBLE : View.GONE);
        // Text is cleared on both show and hide; lastQuery is kept, so resubmitting the previous
        // text reports it as not new.
        searchInput.setText("");
    }

    /**
     * Proverava da li je search bar vidljiv.
     * @return - Vidljivost kontrole u trenutku provere.
     */
    @Override public boolean isShown() { return root.getVisibility() == View.VISIBLE; }

    /**
     * Vraca tekst iz text box-a.
     * @return - Vrednost (string) text box-a bez razmaka na pocetku i kraju.
     */
    public String getSearchText() { return searchInput.getText().toString().trim(); }


    public void setListener(SearchListener listener) { this.listener = listener; }
    /**
     * Sets text only; does not submit or change lastQuery.
     */
    public void setSearchText(String value) { searchInput.setText(value); }


    // Listener koji se obavestava o pretrazi.
    public interface SearchListener {
        void onSearch(String value, boolean isNew);
    }
}
