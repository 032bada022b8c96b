/*
 * Dialer key listener that reports the phone input class; it keeps no reference to the
 * TextBoxLayout passed in.
 */
package com.solvavo.api.ui;

import android.text.InputType;
import android.text.method.DialerKeyListener;

final class PhoneKeyListener extends DialerKeyListener {

    PhoneKeyListener(TextBoxLayout layout) {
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
