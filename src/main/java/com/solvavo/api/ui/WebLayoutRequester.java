/*
 * Asks the given web view for a new layout pass when the Runnable runs.
 */
package com.solvavo.api.ui;

final class WebLayoutRequester implements Runnable
{
    private KonyWeb web;
    
    WebLayoutRequester(final KonyWeb web) {
        this.web = web;
    }
    
    @Override
    public final void run() {
        this.web.requestLayout();
    }
}
