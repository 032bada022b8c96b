/*
 * Runnable that forces the soft keyboard up for the owning layout's editor. When showSoftInput
 * reports failure, it falls back to a forced toggleSoftInput. TextBoxLayout posts it to the editor
 * after requesting focus.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyMain;

final class ShowEditorKeyboardTask implements Runnable {
    
    private TextBoxLayout owner;
    
    ShowEditorKeyboardTask(TextBoxLayout layout) {
        this.owner = layout;
    }
    
    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager) KonyMain.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.showSoftInput(owner.editor, InputMethodManager.SHOW_FORCED)) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,  0);
        }
    }
    
}
