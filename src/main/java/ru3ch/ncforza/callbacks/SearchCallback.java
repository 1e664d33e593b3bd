package ru3ch.ncforza.callbacks;

/**
 * Host side of search; applyQuery may override query members with the given text.
 */
public interface SearchCallback {
    void setQuery(Query query);
    void applyQuery(Query query, boolean overrideQueryMembers, String query_text);
    void setSearchVisible(boolean show);
    void setTitle(String title);
}
