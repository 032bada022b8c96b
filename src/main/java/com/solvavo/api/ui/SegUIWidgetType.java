package com.solvavo.api.ui;

/**
 * The kind of a segment's row widget (box, label or image), compared by reference.
 */
public final class SegUIWidgetType {
}
