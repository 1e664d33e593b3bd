package ru3ch.ncforza.callbacks;

/**
 * A screen that MainActivity shows; reset runs when the screen is left and getFragmentTag returns
 * its fragment tag.
 */
public interface Query {
    void reset();
    String getFragmentTag();
}
