/*
 * Wraps one editor, chosen by the constructor's editorType, in a LinearLayout and turns property
 * setters into editor state. Input settings build up as bit flags in inputType and reach the
 * editor only through applyInputType; applyDigitsKeyListener runs after it so that a phone-class
 * box keeps its own key listener. The style setters only store backgrounds; updateBackground turns
 * them into a state-list drawable, padding and a ColorStateList, then calls refreshFocusState to
 * restyle for the current focus. The editors call back into updateBackground or refreshFocusState
 * when their drawable state changes. Layout params are collected first and applied by attachEditor
 * or applyLayout.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.EditorContainer;
import app.image.GradientBackground;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Text box widget: a LinearLayout holding a single editor, either a plain
 * EditText or an AutoCompleteTextView. <code>BackgroundSkin</code> styles
 * supply the focused and unfocused backgrounds and text colors of the
 * <code>editor</code>.
 */
public final class TextBoxLayout extends LinearLayout implements ScaledEditor {

    /**
     * Set by setMultiLine. It makes setInputType add the multi-line flag, lets setInputVariant
     * drop the single-line transformation, and picks the text area height in AutoCompleteEditor.
     */
    boolean multiLine;
    /**
     * Accumulated InputType class, variation and flags; none of it reaches the editor until
     * applyInputType runs.
     */
    int inputType;
    EditText editor;
    public boolean attached;
    ChangeListener changeListener;
    /**
     * basePaddingRect holds the unscaled padding from setPaddingRects, and paddingRect is the
     * scaled copy that the editors write and updateBackground reads. Both stay null until
     * setPaddingRects runs.
     */
    Rect paddingRect, basePaddingRect;

    /**
     * The negative attribute matches any state in which the editor is not enabled.
     */
    private static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};

    private Drawable focusedBackground, unfocusedBackground, defaultBackground;
    /**
     * Built afresh by updateBackground whenever a separate focused background exists.
     */
    private StateListDrawable stateBackground;
    private ArrayList items;
    private ArrayAdapter adapter;
    private android.widget.LinearLayout.LayoutParams boxLayoutParams, editorLayoutParams;
    private BackgroundSkin focusedStyle, unfocusedStyle;
    /**
     * variationMask and capitalizationMask record the flags the last setter added, so the next
     * call can remove just those. inputVariant is the last value given to setInputVariant.
     */
    private int variationMask, capitalizationMask, inputVariant, threshold;
    /**
     * laidOut guards attachEditor; dialerMode picks the dialer listener over the digits one;
     * autoComplete is set when the editor is the auto-complete kind.
     */
    private boolean laidOut, dialerMode, autoComplete;
    private ColorStateList textColors;
    private DialerKeyListener dialerListener;
    private DigitsKeyListener digitsListener;
    // The editor, seen through the scaling interface.
    private ScaledEditor delegate;

    public TextBoxLayout(Context context, int editorType) {
        super(context);
        focusedStyle = null;
        unfocusedStyle = null;
        attached  = true;
        paddingRect = null;
        basePaddingRect = null;
        focusedBackground = null;
        unfocusedBackground = null;
        boxLayoutParams = null;
        inputType = 0;
        inputVariant = 0;
        autoComplete = false;
        // A threshold of one shows suggestions from the first typed character until setThreshold
        // changes it.
        threshold = 1;
        laidOut = false;
        capitalizationMask = variationMask = 0;
        dialerMode = false;
        dialerListener = new PhoneKeyListener(this);
        digitsListener = new DigitsOnlyKeyListener(this);
        // editorType 1 builds the auto-complete editor, which setAutoCompleteItems and refresh
        // cast to; any other value gives the plain editor.
        if (1 == editorType) {
            autoComplete = true;
            editor = new AutoCompleteEditor(this, context);
        } else {
            editor = new EditTextField(this,  context);
        }
        // Both editor classes implement ScaledEditor, so this cast holds for either branch.
        this.delegate = (ScaledEditor) editor;
        boxLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editor.setFocusableInTouchMode(true);
        // Captured before the padding is zeroed. It is the fallback background for styles without
        // one, and the source of padding when no paddingRect is set.
        defaultBackground = editor.getBackground();
        editor.setPadding(0, 0, 0, 0);

    }

    final void refreshFocusState() {
        attached = true;
        // The style for the current focus is applied. Its second argument is true whenever either
        // style uses the alternate state, so both focus states pass the same value. With no style
        // for the current focus, the default skin is applied instead.
        if (editor.isFocused()) {            
            if (focusedStyle != null) {
                if (unfocusedStyle != null && unfocusedStyle.usesAlternateState()) {
                    focusedStyle.applyTo(editor, true);
                } else {
                    focusedStyle.applyTo(editor, focusedStyle.usesAlternateState());
                }
            } else {
                if (unfocusedStyle != null && unfocusedStyle.usesAlternateState()) {
                    BackgroundSkin.applyDefault(editor, false, true);
                } else {
                    BackgroundSkin.applyDefault(editor, false, false);
                }
            }
        } else {
            if (unfocusedStyle != null)  {
                if (focusedStyle != null && focusedStyle.usesAlternateState()) {
                    unfocusedStyle.applyTo(editor, true);
                } else {
                    unfocusedStyle.applyTo(editor, unfocusedStyle.usesAlternateState());
                }
            } else {
                if (focusedStyle != null && focusedStyle.usesAlternateState()) {
                    BackgroundSkin.applyDefault(editor, false, true);
                } else {
                    BackgroundSkin.applyDefault(editor, false, false);
                }
            }
        }
    }

    private void applyInputType() {
        // Variant 11 overrides inputType: it gives a numeric keyboard with masked text, whatever
        // flags have been collected.
        if (inputVariant == 11) {
            editor.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Set after setInputType, which can replace the transformation method.
            editor.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            editor.setInputType(inputType);
        }
    }

    final void applyKeyListener() {
        // setKeyListener also takes the editor's input type from the listener's getInputType, so
        // either listener brings the phone class with it.
        if (dialerMode) {
            editor.setKeyListener(dialerListener);
        } else {
            editor.setKeyListener(digitsListener);
        }
    }

    private void applyDigitsKeyListener() {
        // Runs only for the phone class, and after applyInputType, because setInputType installs a
        // key listener of its own that this one must replace.
        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
            applyKeyListener();
        }
    }


    //---------------------------------------
    // Component properties
    //---------------------------------------

    /**
     * Sets the layout weight of this text box
     */
    public final void setWeight(float weight) {
        // width 0 lets the weight alone decide the width
        boxLayoutParams.width = 0;
        // Stored only; it takes effect when applyLayout or attachEditor sets boxLayoutParams on
        // this layout.
        boxLayoutParams.weight = weight;
    }

    /**
     * Sets how many characters are typed before suggestions are shown
     */
    public final void setThreshold(int threshold) {
        // Pushed to the editor only when setAutoCompleteItems or refresh creates an adapter.
        this.threshold = threshold;
    }

    /**
     * Selects a text range in the editor
     */
    public final void setSelection(int start,  int end) {
        editor.setSelection(start, end);
    }

    /**
     * Set a TextWatcher
     */
    public final void addTextWatcher(TextWatcher watcher) {
        editor.addTextChangedListener(watcher);
    }

    /**
     * Set an EditorActionListener
     */
    public final void setEditorActionListener(TextView.OnEditorActionListener listener) {
        editor.setOnEditorActionListener(listener);
    }
    
    /**
     * Sets the style used while the editor has focus
     */
    public final void setFocusedStyle(BackgroundSkin style) {
        this.focusedStyle = style;
        if (style != null) {
            // The drawable is stored, not shown; updateBackground or reapplyStyles must run before
            // the editor changes. A style with no drawable falls back to the editor's original
            // background only if it asks for the default one; otherwise focusedBackground stays
            // null and no state list is built.
            focusedBackground = style.getBackgroundDrawable(true);
            if (focusedBackground == null && style.usesDefaultBackground()) {
                focusedBackground = defaultBackground;
            }
        } else {
            // With no focused style, both focus states use the unfocused background.
            focusedBackground = null;
        }
    }

    /**
     * Sets the change listener
     */
    public final void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Sets the suggestion items and updates the autocomplete adapter
     */
    public final void setAutoCompleteItems(LuaTable itemObject) {
        // An empty table changes nothing. Each element is cast to String, and the casts below need
        // the editor to be the auto-complete kind.
        if(!(itemObject.list.isEmpty())) {
            String[] items = new String[itemObject.list.size()];
            for(int i = 0; i<itemObject.list.size(); i++)
            {
                items[i] = (String)((itemObject.list.elementAt(i)));
            }
            if(items!=null && items.length > 0) {
                if (this.items == null) {
                    this.items = new ArrayList();
                }
                this.items.clear();
                this.items.addAll(Arrays.asList(items));
            }
            // An adapter from an earlier call is refilled in place rather than replaced; the
            // threshold is set only when the adapter is first created.
            if (adapter != null) {
                 // swap in an empty adapter while the current one is refilled
                 ( (AutoCompleteTextView)editor).setAdapter(new ArrayAdapter<String>(KonyMain.getAppContext(),android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()));
                 adapter.clear();
                 int len = this.items.size();
                 for (int s=0; s<len; s++ )
                 {
                    adapter.add(this.items.get(s));
                 }
                 ((AutoCompleteTextView)editor).setAdapter(adapter);
                 
                
            } else {
                // The adapter gets its own copy of items, so clearing this.items later does not
                // empty the adapter.
                adapter = new ArrayAdapter<String>(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(this.items));
                ((AutoCompleteTextView)editor).setThreshold(threshold);
                ((AutoCompleteTextView)editor).setAdapter(adapter);
            }
        }
     }


    /**
     * The <code>text</code> property
     */
    public final void setText(String val) {
        // The style for the current focus may format the value; with no style, or a null result,
        // val is shown unchanged.
        CharSequence newText = null;
        if (hasFocus()) {
            if (focusedStyle != null) {
                newText = focusedStyle.formatText(val);
            }
        } else {
            if (unfocusedStyle != null) {
                newText = unfocusedStyle.formatText(val);
            }
        }
        editor.setText(newText != null ? newText : val);
        // Moves the cursor to the end of the new text.
        editor.setSelection(editor.getText().length());
    }

    /**
     * Makes the text box fill its parent's width or wrap its content
     */
    public final void setWidthMatchParent(boolean matchParent) {
        // Both params are only stored. The box params reach the layout in applyLayout or
        // attachEditor, and the editor params when attachEditor adds the editor.
        boxLayoutParams.width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        editorLayoutParams.width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Applies layout margins to this TextBox
     */
    public final void applyMargins(int[] margins) {
        LayoutUtils.applyMargins(margins, this, boxLayoutParams);
    }

    /**
     * Returns the selected text range as array. Index zero contains the start
     * of the range and index 1 contains the end of the range
     */
    public final int[] getSelection() {
        return new int[] { editor.getSelectionStart(), editor.getSelectionEnd()};
    }

    /**
     * Applies the LayoutParams to this LinearLayout and refreshes the
     * implementation state
     */
    public final void applyLayout(){
        setLayoutParams(boxLayoutParams);
        refresh();
    }

    public final void setBoxVisibility(int vis) {
        editor.setVisibility(vis);
        this.setVisibility(vis);
    }

    public final void removeTextWatcher(TextWatcher watcher) {
        editor.removeTextChangedListener(watcher);
    }

    /**
     * Sets the style used while the editor has no focus
     */
    public final void setUnfocusedStyle(BackgroundSkin style) {
        this.unfocusedStyle = style;
        if (style != null) {
            unfocusedBackground = style.getBackgroundDrawable(true);
            if (unfocusedBackground == null && style.usesDefaultBackground()) {
                unfocusedBackground = defaultBackground;
            }
        } else {
            // Unlike the focused case, having no style here means the unfocused state shows the
            // editor's original background.
            unfocusedBackground = defaultBackground;
        }

    }

    /**
     * Stores the suggestion items without touching the adapter
     */
    public final void setItems(LuaTable itemObject) {
        // Stores the items without touching the adapter; refresh builds a new adapter from them
        // when the editor is the auto-complete kind. An empty table keeps the previous items.
        if(!(itemObject.list.isEmpty())) {
            String[] items = new String[itemObject.list.size()];
            for(int i = 0; i<itemObject.list.size(); i++)
            {
                items[i] = (String)((itemObject.list.elementAt(i)));
            }
            if(items!=null && items.length > 0) {
                if (this.items == null) {
                    this.items = new ArrayList();
                }
                this.items.clear();
                this.items.addAll(Arrays.asList(items));
            }
       }
    }

    /**
     * Sets the placeholder text
     */
    public final void setHint(String val) {
    	// Long hints are cut with an ellipsis at the end.
    	editor.setEllipsize(TextUtils.TruncateAt.END);
        editor.setHint(val);
    }

    /**
     * Makes the text box fill its parent's height or wrap its content
     */
    public final void setHeightMatchParent(boolean matchParent) {
        boxLayoutParams.height = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        editorLayoutParams.height = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Sets the editor padding as left, top, right, bottom
     */
    public final void setPaddingRects(int[] rects) {
        // rects must hold at least four values, in left, top, right, bottom order. The two rects
        // are separate objects, so scaling paddingRect never alters the base: base 10 scaled by 50
        // percent gives 5 while the base stays 10. The new padding shows at the next
        // updateBackground.
        paddingRect = new Rect();
        paddingRect.left = rects[0];
        paddingRect.top = rects[1];
        paddingRect.right = rects[2];
        paddingRect.bottom = rects[3];
        //Keep a base copy of paddingRects for use when scalePercent changes
        basePaddingRect = new Rect();
        basePaddingRect.left = rects[0];
        basePaddingRect.top = rects[1];
        basePaddingRect.right = rects[2];
        basePaddingRect.bottom = rects[3];
    }

    /**
     * Adds the editor to this LinearLayout, once
     */
    public final void attachEditor() {
        // Runs once: laidOut stops a second addView of the same editor, which the view system
        // rejects for a child that already has a parent.
        if (!laidOut) {
            setLayoutParams(boxLayoutParams);
            addView(editor, editorLayoutParams);
            // refresh runs after addView, once the editor has a parent for its container check.
            refresh();
            laidOut = true;
        }
    }

    @Override
    public final void setScalePercent(int percent) {
        // Forwarded to the editor, which writes into this layout's paddingRect and then rebuilds
        // the background.
        delegate.setScalePercent(percent);
    }

    /**
     * Sets the accessibility description of the editor
     */
    public final void setContentDescription(String ariacontent) {
        if(ariacontent != null) {
            editor.setContentDescription(ariacontent);
            // setImportantForAccessibility exists only from Jelly Bean, hence the version checks.
            // From Jelly Bean on, a null description hides the editor from accessibility services;
            // on older versions it only clears the text.
            if(KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                editor.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
        else {
            if(KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                editor.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            else {
                editor.setContentDescription("");
            }
        }
    }
    
    public final void setEnabledState(boolean enabled) {
	editor.setEnabled(enabled);
	editor.setFocusable(enabled);
	if (enabled) {
	    // setFocusable(false) also clears focusable-in-touch-mode, so enabling must restore it,
	    // while disabling needs no extra call.
	    editor.setFocusableInTouchMode(enabled);
	}
    }




    //---------------------------------------
    // TextBox methods
    //---------------------------------------

    public final void refresh() {
        // Same order as in the setters: the input type first, then the key listener that
        // setInputType would otherwise replace.
        applyInputType();
        applyDigitsKeyListener();
        // A new adapter is built from items on every refresh, replacing any adapter set earlier.
        if (autoComplete && items != null) {
            adapter = new ArrayAdapter<String>(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(items));
            ((AutoCompleteTextView) editor).setThreshold(threshold);
            ((AutoCompleteTextView) editor).setAdapter(adapter);
        }

        // The background is rebuilt unless the editor sits inside an EditorContainer; a flagged
        // editor is rebuilt even there.
        if (!(editor.getParent() instanceof EditorContainer) || ((ScaledEditor) editor).isFlagged()) {
            updateBackground();
        }
    }

    /**
     * Set the placeholder text color
     */
    public final void setHintTextColor(int color) {
        editor.setHintTextColor(color);
    }

    /*
     * Delegate to concrete editor class
     */
    @Override
    public final void setFlagged(boolean flagged) {
        delegate.setFlagged(flagged);
    }

    public final View getEditor() {
        return editor;
    }

    public final void setBoxGravity(int gravity) {
        // Sets both where this box sits in its parent, once the params are applied, and where the
        // editor sits inside it.
        boxLayoutParams.gravity = gravity;
        this.setGravity(gravity);
    }

    /**
     * Turns suggestions on (clears the no-suggestions flag) or off (sets it)
     *
     */
    public final void setSuggestionsEnabled(boolean val) {
        // XOR clears the flag only because the early return guarantees it is set. Each branch
        // returns early when the flag already matches, so applyInputType runs only on a change.
        boolean isPresent = (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0;
        if (val) {
            if (!isPresent) {
                return;
            }
            inputType ^= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        } else {
            if (isPresent) {
                return;
            }
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }
        applyInputType();
    }

    public final void setSingleLine() {
        editor.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        // Only changes inputType; the class reaches the editor at the next applyInputType, e.g.
        // through refresh or another setter.
        inputType |= InputType.TYPE_CLASS_TEXT;
        editor.setLines(1);
        editor.setMaxLines(1);
        editor.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }



    public final void setInputType(int type) {
        // 0 asks for masked text: a text-class box switches to the password variation, which
        // replaces all other collected flags, while any other class gets only the password
        // transformation. 1 and 2 reset inputType to a bare phone or text class, and other values
        // keep it.
        switch (type) {
            case 0: {
                if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                } else {
                    editor.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            }
            case 1: {
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
            }
            case 2: {
                inputType = InputType.TYPE_CLASS_TEXT;
                break;
            }
        }
        // Added after the switch because cases 0 to 2 can replace the whole value.
        if (multiLine) {
            inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        applyInputType();
        // For type 1 this installs the digits listener, or the dialer one after variant 12.
        applyDigitsKeyListener();
    }

    public final void setCursorVisible(boolean visible) {
        editor.setCursorVisible(visible);
    }

    public final void setMultiLine() {
        // Only records the mode and layout; the multi-line input flag is added at the next
        // setInputType.
        multiLine = true;
        editor.setMinLines(4);
        editor.setGravity(Gravity.TOP | Gravity.LEFT);
    }

    public final void setMinLines(int nlines) {
        editor.setMinLines(nlines);
    }

    public final String getText() {
        return editor.getText().toString();
    }

    public final void setMaxLength(int nchars) {
        // Negative lengths are ignored. The filter limits further input only, so the existing text
        // is cut here: a limit of 5 turns abcdefgh into abcde.
        if (nchars >= 0) {
            editor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(nchars)});
            String text = this.getText();
            if (nchars < text.length()) {
                editor.setText(text.substring(0, nchars));
            }
        }
    }

    public final void release() {
        // Clearing each callback drops the drawable's link back to the view it was drawn in.
        if (defaultBackground != null) {
            defaultBackground.setCallback(null);
        }
        defaultBackground = null;
        if (stateBackground != null) {
            stateBackground.setCallback(null);
        }
        stateBackground = null;
        if (unfocusedBackground != null) {
            unfocusedBackground.setCallback(null);
        }
        unfocusedBackground = null;
        if (focusedBackground != null) {
            focusedBackground.setCallback(null);
        }
        focusedBackground = null;
        editor.setBackgroundDrawable(null);
    }

    public final void setCapitalization(int cap) {
        switch (cap) {
            case 1: {
                // The previously chosen capitalization flag is cleared before the new one is set,
                // so only one of the three is active.
                inputType &= ~capitalizationMask;
                capitalizationMask = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                inputType |= capitalizationMask;
                break;
            }
            case 2: {
                inputType &= ~capitalizationMask;
                capitalizationMask = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                inputType |= capitalizationMask;
                break;
            }
            case 3: {
                inputType &= ~capitalizationMask;
                capitalizationMask = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                inputType |= capitalizationMask;
                break;
            }
            case 4: {
                // Case 4 swaps the variation for visible password and leaves the capitalization
                // flags and both masks untouched.
                inputType = inputType & ~InputType.TYPE_MASK_VARIATION | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            }
            default: {
                // Any other value removes the last capitalization flag; e.g. 0 after 1 clears
                // CAP_WORDS.
                inputType &= ~capitalizationMask;
                capitalizationMask = 0;
            }
        }
        applyInputType();
    }

    public final void updateBackground() {
        
        // The padding comes from the scaled paddingRect when one was set, otherwise from whatever
        // padding the original background declares; havePadding is false when it declares none.
        boolean havePadding = false;
        
        //-------------------------------
        //Restore Padding 
        Rect originalPaddingRect = new Rect();
        if(paddingRect != null){
        	originalPaddingRect = paddingRect;
        	havePadding = true;
        }
        else{
        	havePadding = defaultBackground.getPadding(originalPaddingRect);
        }
        
        
        // Gradient backgrounds take the padding into the drawable, while bitmap backgrounds need
        // it set on the editor, whose padding the constructor zeroed. Other drawable types get no
        // padding here.
        if(havePadding){
        	if (unfocusedBackground instanceof GradientBackground) {
                ((GradientBackground) unfocusedBackground).applyPadding(originalPaddingRect);
            } else {
                if (unfocusedBackground instanceof BitmapDrawable) {
                    editor.setPadding(originalPaddingRect.left, originalPaddingRect.top, originalPaddingRect.right, originalPaddingRect.bottom);
                }
            }
            if (focusedBackground instanceof GradientBackground) {
                ((GradientBackground) focusedBackground).applyPadding(originalPaddingRect);
            } else {
                if (focusedBackground instanceof BitmapDrawable) {
                    editor.setPadding(originalPaddingRect.left, originalPaddingRect.top, originalPaddingRect.right, originalPaddingRect.bottom);
                }
            }
        }        
        //-------------------------------
        //both backgrounds are the default one: no state list is needed
        if(unfocusedBackground == defaultBackground && focusedBackground == defaultBackground)
        {
           // This clears the field itself; setFocusedStyle or reapplyStyles computes it again.
           focusedBackground=null; 
        }
        //-------------------------------
        
        //-------------------------------
        //Set the state selected background
        if (focusedBackground != null) {
            // StateListDrawable uses the first matching set, so focus takes priority over the
            // other two entries, and the enabled entry covers an enabled editor without focus.
            stateBackground = new StateListDrawable();
            stateBackground.addState(FOCUSED_STATE_SET, focusedBackground);
            stateBackground.addState(DISABLED_STATE_SET, unfocusedBackground);
            stateBackground.addState(ENABLED_STATE_SET, unfocusedBackground);
            ((DrawableContainer.DrawableContainerState) stateBackground.getConstantState()).setConstantSize(true);
            editor.setBackgroundDrawable(stateBackground);
        } else {
            editor.setBackgroundDrawable(unfocusedBackground);
             // The default background gets its padding on the editor here, because the branches
             // above handle only gradient and bitmap drawables.
             if(unfocusedBackground == defaultBackground)
             	{
             	   editor.setPadding(originalPaddingRect.left, originalPaddingRect.top, originalPaddingRect.right, originalPaddingRect.bottom);
             	}
        }
        
        //focused text uses the focused style's color, else the unfocused style's, else black;
        //the other states use the unfocused style's color or black.
		//-------------------------------
		int[][] states = new int[][] {
			 FOCUSED_STATE_SET,
		     DISABLED_STATE_SET,
		     ENABLED_STATE_SET,
		};
		// Colors are matched to the states above in the same order.
		int[] colors = new int[] {
				this.focusedStyle != null   ? focusedStyle.getFontColor() : 
					unfocusedStyle != null ? unfocusedStyle.getFontColor() : Color.BLACK,
				unfocusedStyle != null ? unfocusedStyle.getFontColor() : Color.BLACK,
			    unfocusedStyle != null ? unfocusedStyle.getFontColor() : Color.BLACK,
		};
		// ColorStateList also picks the first matching set: a focused box with only an unfocused
		// style shows that style's color, and with neither style the text is black.
		textColors = new ColorStateList(states, colors);
		editor.setTextColor(textColors);
        //-------------------------------
        //Refresh focus state
        refreshFocusState();

    }

    public final void setInputVariant(int variant) {
        dialerMode = false;
        if (inputVariant == 11) {
            // 11's mask goes with it: the editor shows its text on one line or many again.
            editor.setTransformationMethod(multiLine ? null : SingleLineTransformationMethod.getInstance());
        }
        inputVariant = variant;
        // dialerMode is cleared on every call and set only by variant 12. The variant is stored on
        // every call, so any other variant leaves 11's mode. Variants 5 to 8 leave inputType
        // unchanged.
        switch (variant) {
            case 5:
            case 6:
            case 7:
            case 8:
            {
                break;
            }
            case 9: {
                // The previous variation is cleared before the new one is set.
                inputType &= ~InputType.TYPE_MASK_VARIATION;
                // Recorded so that a later default case can remove exactly this variation.
                variationMask = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                inputType |= variationMask;
                break;
            }
            case 10: {
                inputType &= ~InputType.TYPE_MASK_VARIATION;
                variationMask = InputType.TYPE_TEXT_VARIATION_URI;
                inputType |= variationMask;
                break;
            }
            case 11: {
                // applyInputType checks the stored variant for 11.
                break;
            }
            case 12: {
                dialerMode = true;
                break;
            }
            default: {
                inputType &= ~variationMask;
                variationMask = 0;
            }
        }
        // Variant 11 takes effect here, because applyInputType checks inputVariant; variant 12
        // takes effect only when inputType is already the phone class.
        applyInputType();
        applyDigitsKeyListener();
    }

    @Override
    public final void refreshScale() {
        delegate.refreshScale();
    }

    public final void setTextGravity(int gravity) {
        editor.setGravity(gravity);
    }

    public final void setEditorHeight(int height) {
        // Read when attachEditor adds the editor with these params.
        editorLayoutParams.height = height;
    }

	@Override
	public final boolean isFlagged() {
		return delegate.isFlagged();
	}

    public final void requestEditorFocus() {
        editor.requestFocus();
        // Posting defers the keyboard request to a later pass of the editor's message queue, after
        // the focus request above.
        editor.post(new ShowEditorKeyboardTask(this));

    }

    public final void setEditorWidth(int width) {
        editorLayoutParams.width = width;
    }

    public final View getEditorView() {
        return editor;
    }
    
    /**
     * Set Return Key Type on keypad. 
     * 0 : done, 1 : go, 2 : next, 3 : search, 4 : send,
     * 5 : previous (API level 11 and later only)
     *
     */
    public final void setImeAction(int action) {
    	if(action == 0) {
    	    editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
    	}
    	else if(action == 1) {
    	    editor.setImeOptions(EditorInfo.IME_ACTION_GO);
    	}
    	else if(action == 2) {
    	    editor.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    	}
    	else if(action == 3) {
    	    editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    	}
    	else if(action == 4) {
    	    editor.setImeOptions(EditorInfo.IME_ACTION_SEND);
    	}
    	else if(KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB && action == 5) {
    	    editor.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
    	}
    }

    public final void reapplyStyles() {
    	// Recomputes both backgrounds from the stored styles, which also restores a
    	// focusedBackground that updateBackground cleared, before the rebuild.
    	setUnfocusedStyle(unfocusedStyle);
    	setFocusedStyle(focusedStyle);
    	updateBackground();
    }

    /**
     * Sets the focus change listener on the editor
     */
	@Override
	public final void setOnFocusChangeListener(android.view.View.OnFocusChangeListener listener) {
		// The listener goes to the editor, not to this layout, so it reports the editor's focus.
		editor.setOnFocusChangeListener(listener);
	}

}
