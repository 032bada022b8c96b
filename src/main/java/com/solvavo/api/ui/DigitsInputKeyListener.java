package com.solvavo.api.ui;

import android.text.InputType;
import android.text.method.DigitsKeyListener;

final class DigitsInputKeyListener extends DigitsKeyListener {

    /**
     * The host is not kept. sign and decimal choose whether a leading sign and a decimal point are
     * accepted.
     */
    DigitsInputKeyListener(TextBoxLayout host, boolean sign, boolean decimal) {
        super(sign, decimal);
    }

    /*
     * Always reports the phone input class, whatever input type the
     * EditText itself has been given.
     */
    @Override
    public final int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }


}
