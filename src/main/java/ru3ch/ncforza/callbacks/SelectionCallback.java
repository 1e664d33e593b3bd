package ru3ch.ncforza.callbacks;

/**
 * Implemented by screens that can check or uncheck all items at once.
 */
public interface SelectionCallback {
    void selectAll();
    void deselectAll();
}
