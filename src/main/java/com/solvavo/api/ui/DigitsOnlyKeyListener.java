/*
 * Digits-only key listener that reports the phone input class; the TextBoxLayout argument is not
 * kept.
 */
package com.solvavo.api.ui;

import android.text.InputType;
import android.text.method.DigitsKeyListener;

final class DigitsOnlyKeyListener extends DigitsKeyListener {

    DigitsOnlyKeyListener(TextBoxLayout layout) {
        super();
    }

    /*
     * See notes in DigitsInputKeyListener
     */
    @Override
    public final int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }

}
