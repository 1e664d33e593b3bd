package ru3ch.ncforza.callbacks;

/**
 * Told by TagManagerLoader whether the loaded container brought the groups or not.
 */
public interface SelectionCallback {
    void onLoadSucceeded();
    void onLoadFailed();
}
