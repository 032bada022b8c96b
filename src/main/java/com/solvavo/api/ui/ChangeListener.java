package com.solvavo.api.ui;

/**
 * Told of a text box's changes; the text box only keeps it.
 */
public interface ChangeListener {
}
