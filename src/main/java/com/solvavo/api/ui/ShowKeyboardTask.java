/*
 * Runnable that forces the soft keyboard up for the layout's editor through the application
 * context's input method service. It falls back to toggleSoftInput when showSoftInput returns
 * false.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyMain;

final class ShowKeyboardTask implements Runnable {

    private TextBoxLayout owner;

    ShowKeyboardTask(TextBoxLayout host) {
        this.owner = host;
    }

    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager) KonyMain.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.showSoftInput(owner.editor, InputMethodManager.SHOW_FORCED)) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

}
