/*
 * Calls destroy on the given web view when the Runnable runs.
 */
package com.solvavo.api.ui;

final class WebDestroyer implements Runnable
{
    private KonyWeb web;
    
    WebDestroyer(final KonyWeb web) {
        this.web = web;
    }
    
    @Override
    public final void run() {
        this.web.destroy();
    }
}
