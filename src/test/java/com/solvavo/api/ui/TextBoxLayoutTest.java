/*
 * Tests the two TextBoxLayout fields on KonyMain's start form: a plain EditText and an
 * AutoCompleteTextView. It checks how numeric setter codes turn into the editor's text, hint,
 * selection, max length and line settings, and into its input type flags, masking, key listeners
 * and IME action. It also checks that suggestions are filtered from a threshold, and that focused
 * and unfocused skins and scaled padding reach the editor. Typing goes through the input
 * connection so filters and listeners apply as they would for the keyboard.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TextBoxLayoutTest {

    /**
     * The text class bit that most expected input types are combined with.
     */
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    /**
     * Told apart by the editor's class; if the form held more boxes, the last of each kind found
     * would be kept.
     */
    private TextBoxLayout plain, auto;

    /** The two text boxes on the start's form. */
    @Before
    public void start() {
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().visible().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        // The form is the first child of the content frame's first child, so a change in that
        // nesting makes this cast fail or finds no boxes.
        ViewGroup form = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof TextBoxLayout) {
                TextBoxLayout box = (TextBoxLayout) form.getChildAt(i);
                if (box.editor instanceof AutoCompleteTextView) {
                    auto = box;
                } else {
                    plain = box;
                }
            }
        }
    }

    /** Types as the keyboard does, through the editor's input connection. */
    private static void type(EditText editor, String text) {
        // Focus first so the commit goes into this editor; commitText with 1 leaves the cursor
        // after the inserted text. The idle then runs the work the edit posted.
        editor.requestFocus();
        editor.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        ShadowLooper.idleMainLooper();
    }

    /** Suggestions are filtered on a worker thread: waits until the adapter holds count of them. */
    private static ListAdapter suggestions(AutoCompleteTextView editor, int count) throws Exception {
        // Polls up to 300 times, 10 ms apart (about 3 s), idling the looper each round so results
        // posted back from the worker are applied. The assert then reports the count if it never
        // matched.
        for (int i = 0; i < 300 && editor.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, editor.getAdapter().getCount());
        return editor.getAdapter();
    }

    @Test
    public void textEntryKeepsTextHintSelectionAndMaxLengthOnOneOrManyLines() {
        EditText editor = plain.editor;
        assertEquals("Your name", editor.getHint().toString());
        plain.setText("Ada");
        // After setText the cursor sits at the end, so the typed text is appended: "Ada" plus "
        // Lovelace".
        type(editor, " Lovelace");
        assertEquals("Ada Lovelace", plain.getText());
        plain.setSelection(0, 3);
        assertArrayEquals(new int[] {0, 3}, plain.getSelection());
        // Lowering the limit cuts the existing 12 characters to the first 5, "Ada L". Further
        // typing at the limit is rejected.
        plain.setMaxLength(5);
        assertEquals("Ada L", plain.getText());
        type(editor, "xyz");
        assertEquals("Ada L", plain.getText());
        plain.setMultiLine();
        // Code 2 keeps the multi-line flag that setMultiLine set, and the editor shows at least 4
        // lines.
        plain.setInputType(2);
        assertEquals(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, editor.getInputType());
        assertEquals(4, editor.getMinLines());
        auto.setSingleLine();
        assertEquals(1, auto.editor.getMaxLines());
    }

    @Test
    public void inputTypesVariantsCapitalizationSuggestionsAndImeActionsReachTheEditor() {
        EditText editor = plain.editor;
        // Code 0 means password: the text class with the password variation and a masking
        // transformation.
        plain.setInputType(0);
        assertEquals(TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, editor.getInputType());
        assertTrue(editor.getTransformationMethod() instanceof PasswordTransformationMethod);
        // a variation replaces the one before it (ORed, URI on password made a visible password)
        plain.setInputVariant(10);
        assertEquals(TEXT | InputType.TYPE_TEXT_VARIATION_URI, editor.getInputType());
        // Variant 11 switches to the number class and keeps the mask.
        plain.setInputVariant(11);
        assertEquals(InputType.TYPE_CLASS_NUMBER, editor.getInputType());
        assertTrue(editor.getTransformationMethod() instanceof PasswordTransformationMethod);
        // any other variant leaves the masked number mode
        plain.setInputVariant(9);
        assertEquals(TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, editor.getInputType());
        assertFalse(editor.getTransformationMethod() instanceof PasswordTransformationMethod);
        // capitalization: one flag at a time, and a flag dropped by setInputType stays off
        plain.setCapitalization(1);
        plain.setInputType(2);
        plain.setCapitalization(0);
        assertEquals(TEXT, editor.getInputType());
        plain.setCapitalization(2);
        plain.setCapitalization(3);
        // Capitalization 3 replaced the flag set by 2, leaving only CAP_CHARACTERS.
        assertEquals(TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, editor.getInputType());
        plain.setInputVariant(9);
        plain.setCapitalization(4);
        // After variant 9 and capitalization 4, the type holds the text class, CAP_CHARACTERS and
        // the visible-password variation, and no email variation.
        assertEquals(TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, editor.getInputType());
        plain.setSuggestionsEnabled(false);
        // Turning suggestions off and on flips only the NO_SUGGESTIONS bit.
        assertTrue((editor.getInputType() & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0);
        plain.setSuggestionsEnabled(true);
        assertEquals(0, editor.getInputType() & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // phone: digits only, dialer keys with variant 12
        plain.setInputType(1);
        // Code 1 gives the phone class alone, with a key listener that takes digits only; variant
        // 12 swaps in the phone key listener.
        assertEquals(InputType.TYPE_CLASS_PHONE, editor.getInputType());
        assertTrue(editor.getKeyListener() instanceof DigitsOnlyKeyListener);
        plain.setInputVariant(12);
        assertTrue(editor.getKeyListener() instanceof PhoneKeyListener);
        // IME action codes 0 to 4 map in this order.
        int[] actions = {EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_NEXT,
                EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_SEND};
        for (int i = 0; i < actions.length; i++) {
            plain.setImeAction(i);
            assertEquals(actions[i], editor.getImeOptions());
        }
    }

    @Test
    public void typedPrefixGivesMatchingSuggestionsFromThresholdAndNewItemsReplaceOld() throws Exception {
        AutoCompleteTextView editor = (AutoCompleteTextView) auto.editor;
        type(editor, "Au");
        // The prefix "Au" matches two of the file's items, Australia then Austria.
        ListAdapter shown = suggestions(editor, 2);
        assertEquals("Australia", shown.getItem(0));
        assertEquals("Austria", shown.getItem(1));
        // new items replace the file's, also before anything is typed (the adapter emptied them)
        editor.setText("");
        auto.refresh();
        LuaTable items = new LuaTable();
        items.list.add("Austin");
        items.list.add("Boston");
        auto.setAutoCompleteItems(items);
        // With a threshold of 3, two typed characters are not enough to filter. "Aus" then matches
        // Austin but not Boston.
        auto.setThreshold(3);
        auto.refresh();
        type(editor, "Au");
        assertFalse(editor.enoughToFilter());
        type(editor, "s");
        assertEquals("Austin", suggestions(editor, 1).getItem(0));
    }

    @Test
    public void focusedAndUnfocusedSkinsGiveBackgroundTextColourAndScaledPadding() {
        EditText editor = plain.editor;
        // In each skin the first colour is the background and the second the text colour, as the
        // asserts below show.
        plain.setFocusedStyle(new BackgroundSkin(Color.YELLOW, Color.BLUE));
        plain.setUnfocusedStyle(new BackgroundSkin(Color.WHITE, Color.DKGRAY));
        plain.setPaddingRects(new int[] {10, 20, 30, 40});
        // A 150 percent scale multiplies the padding: 10, 20, 30, 40 become 15, 30, 45, 60.
        plain.setScalePercent(150);
        assertArrayEquals(new int[] {15, 30, 45, 60}, new int[] {editor.getPaddingLeft(),
                editor.getPaddingTop(), editor.getPaddingRight(), editor.getPaddingBottom()});
        // The background is read through getCurrent, the drawable for the editor's present state;
        // while unfocused that is the unfocused skin.
        assertEquals(Color.WHITE, ((GradientDrawable) editor.getBackground().getCurrent()).getColors()[0]);
        assertEquals(Color.DKGRAY, editor.getCurrentTextColor());
        // Focusing the editor switches both the background and the text colour to the focused
        // skin.
        editor.requestFocus();
        assertEquals(Color.YELLOW, ((GradientDrawable) editor.getBackground().getCurrent()).getColors()[0]);
        assertEquals(Color.BLUE, editor.getCurrentTextColor());
    }
}
