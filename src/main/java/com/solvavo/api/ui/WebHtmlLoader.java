/*
 * Loads an HTML string as UTF-8 text/html with no base URL. It skips the load if the web view's
 * destroyed flag is set by the time the Runnable runs.
 */
package com.solvavo.api.ui;

final class WebHtmlLoader implements Runnable
{
    private KonyWeb web;
    private String html;
    
    WebHtmlLoader(final KonyWeb web, final String html) {
        this.web = web;
        this.html = html;
    }
    
    @Override
    public final void run() {
        if (!this.web.destroyed) {
            this.web.loadDataWithBaseURL(null, this.html, "text/html", "UTF-8", null);
        }
    }
}
