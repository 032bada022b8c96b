/*
 * The contract for an editor whose padding follows a percentage of a base padding, plus a flag
 * that an EditorContainer reads to refresh backgrounds.
 */
package com.solvavo.api.ui;

/**
 * An editor whose padding scales with a percent of its text box's base padding, and which can be
 * flagged for a background refresh inside an EditorContainer.
 */
interface ScaledEditor {

    void setScalePercent(int percent);

    /** Reapplies the last percent. */
    void refreshScale();

    void setFlagged(boolean flagged);

    boolean isFlagged();
}
