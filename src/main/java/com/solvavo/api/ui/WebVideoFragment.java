/*
 * Fragment that shows a web view's custom view, returning it from onCreateView. When the fragment
 * stops or is destroyed, it tells the web view's pending custom-view callback that the view is
 * hidden. It then clears that callback and the activity's callback function. onPause and onResume
 * only call the superclass.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;

public final class WebVideoFragment extends Fragment
{
    private KonyWeb web;
    
    /**
     * The host makes the fragment with this when it restores it on a recreated activity. It has no
     * web view then, and shows and tells nothing.
     */
    public WebVideoFragment() {
    }
    
    public WebVideoFragment(final KonyWeb web) {
        this.web = web;
    }
    
    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return this.web == null ? null : this.web.customView;
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // onStop runs the same steps. Whichever runs first clears the callback, so the hidden
        // notice is sent at most once.
        if (this.web != null && this.web.customViewCallback != null) {
            this.web.customViewCallback.onCustomViewHidden();
            this.web.customViewCallback = null;
            KonyMain.getActivityContext().setCallbackFunction(null);
        }
    }
    
    @Override
    public final void onPause() {
        super.onPause();
    }
    
    @Override
    public final void onResume() {
        super.onResume();
    }
    
    @Override
    public final void onStop() {
        super.onStop();
        if (this.web != null && this.web.customViewCallback != null) {
            this.web.customViewCallback.onCustomViewHidden();
            this.web.customViewCallback = null;
            KonyMain.getActivityContext().setCallbackFunction(null);
        }
    }
}
