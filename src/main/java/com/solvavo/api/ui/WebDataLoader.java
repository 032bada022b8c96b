/*
 * Loads string content into a web view when run. A non-null base URL uses loadDataWithBaseURL with
 * no history URL; otherwise plain loadData is used with the same data, MIME type and encoding.
 */
package com.solvavo.api.ui;

final class WebDataLoader implements Runnable
{
    private KonyWeb web;
    private String baseUrl;
    private String data;
    private String mimeType;
    private String encoding;
    
    WebDataLoader(final KonyWeb web, final String baseUrl, final String data, final String mimeType, final String encoding) {
        this.web = web;
        this.baseUrl = baseUrl;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
    }
    
    @Override
    public final void run() {
        if (this.baseUrl != null) {
            this.web.loadDataWithBaseURL(this.baseUrl, this.data, this.mimeType, this.encoding, null);
            return;
        }
        this.web.loadData(this.data, this.mimeType, this.encoding);
    }
}
