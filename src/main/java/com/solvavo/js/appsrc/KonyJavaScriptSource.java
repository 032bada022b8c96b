/*
 * The pieces are joined with no separator, so a piece may end mid-line and the split carries no
 * meaning.
 */
package com.solvavo.js.appsrc;

/**
 * A script the runtime carries in its code: its name and its text, split into strings that are
 * joined in order. KonyJSVM.load runs it.
 */
public abstract class KonyJavaScriptSource {

    public abstract String getSourceName();

    public abstract String[] getSource();
}
