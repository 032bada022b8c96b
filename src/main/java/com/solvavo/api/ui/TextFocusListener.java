/*
 * Forwards a text view's focus gains and losses to the FieldController's focused and blurred
 * handlers; the view must be a TextView.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.TextView;

final class TextFocusListener implements View.OnFocusChangeListener{
	private FieldController controller;
	TextFocusListener(FieldController controller){
		this.controller=controller;
	}
	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus)
			controller.onFieldFocused((TextView)view);
		else
			controller.onFieldBlurred((TextView)view);
	}
}
