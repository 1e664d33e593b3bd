package ru3ch.ncforza.callbacks;

/**
 * Contract between search UI and its host; reset clears the query state and getText returns its
 * current text.
 */
public interface Query {
    void reset();
    String getText();
}
