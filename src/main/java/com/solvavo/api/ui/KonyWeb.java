/*
 * Defers its work to the view's message queue: loads, layout requests and destroy are wrapped in
 * runnable objects and posted. Its chrome client manages a page's custom view. On show, it stores
 * the view and callback, lays a new WebVideoFragment over the activity's content and points the
 * activity's back-key callback at hiding it. On hide, it removes that fragment.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

/**
 * The web widget's view. Loads, layout requests and the release are posted to run on the view's
 * thread. A custom view the page shows, such as full-screen video, is shown in a WebVideoFragment.
 */
public final class KonyWeb extends WebView
{
    /** Set on release: later HTML loads are skipped. */
    boolean destroyed;
    /** The custom view the page shows, and the callback that tells the page it is hidden. */
    View customView;
    WebChromeClient.CustomViewCallback customViewCallback;
    private WebVideoFragment videoFragment;

    public KonyWeb(final Context context) {
        super(context);
        // Inside the anonymous client, this refers to the client, so the view is reached through
        // KonyWeb.this.
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(final View view, final CustomViewCallback callback) {
                KonyWeb.this.customView = view;
                KonyWeb.this.customViewCallback = callback;
                // A new fragment is made each time a custom view is shown, and the field keeps
                // only the latest one for onHideCustomView to remove.
                KonyWeb.this.videoFragment = new WebVideoFragment(KonyWeb.this);
                // While the custom view shows, the activity's callback function hides it; the
                // fragment clears it once the page is told.
                KonyMain.getActivityContext().setCallbackFunction(new Function() {
                    @Override
                    public Object[] execute(final Object[] args) {
                        onHideCustomView();
                        return null;
                    }
                });
                // android.R.id.content is the activity's root content frame, so the fragment's
                // view is stacked above the form's scroller.
                KonyMain.getActivityContext().getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, KonyWeb.this.videoFragment).commit();
            }

            @Override
            public void onHideCustomView() {
                // This removes the fragment stored by onShowCustomView, so it depends on that call
                // having set the field first.
                KonyMain.getActivityContext().getSupportFragmentManager().beginTransaction()
                        .remove(KonyWeb.this.videoFragment).commit();
            }
        });
    }

    /** Loads the HTML as UTF-8 text. */
    public final void setHtml(final String html) {
        // post queues the loader. A view that is not yet attached keeps the runnable until it is
        // attached, which is why KonyMain can call setHtml before the form is shown.
        this.post(new WebHtmlLoader(this, html));
    }

    /** Loads the data; relative links resolve against the base URL when there is one. */
    public final void setData(final String data, final String mimeType, final String encoding, final String baseUrl) {
        this.post(new WebDataLoader(this, baseUrl, data, mimeType, encoding));
    }

    /** Destroys the view; no HTML loads after this. */
    public final void release() {
        this.destroyed = true;
        // The flag is set at once, while the destroy itself waits in the view's queue behind
        // anything already posted.
        this.post(new WebDestroyer(this));
    }

    @Override
    protected final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout request is posted, so it runs after onSizeChanged returns and outside the
        // layout pass in progress.
        this.post(new WebLayoutRequester(this));
    }
}
