/*
 * Tests the TabLayout check group on KonyMain's form. It covers selection in single and multi
 * select, and the reports to the tab listener and the controller unless events are suppressed. It
 * also covers text colours and styles, retitling and removal, and the scroll wrapper's height.
 * Margins, padding and weight are checked too, as are page visibility with its first-show
 * animation, and how focus of the form's text fields reaches the controller.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The form's check group (assets/tabs.json: news, sport, weather; single select; 240 high). */
@RunWith(RobolectricTestRunner.class)
public class TabLayoutTest {

	private KonyMain main;
	private TabLayout group;
	/**
	 * Each selected-indices array the tab listener reports, in order; the last entry is the
	 * newest.
	 */
	private final List<int[]> states = new ArrayList<>();
	/**
	 * Counts calls to the controller's selectionListener.
	 */
	private int changes;

	@Before
	public void start() {
		main = Robolectric.buildActivity(KonyMain.class).setup().get();
		group = main.tabs;
		// The listener ignores the kind and keeps only the indices.
		group.setTabListener((kind, value) -> states.add(value));
		main.controller.selectionListener = () -> changes++;
	}

	private CheckBox button(int index) {
		// Each child of the group is one tab, and its check button has the id android.R.id.title.
		return (CheckBox) group.getChildAt(index).findViewById(android.R.id.title);
	}

	private View page(int index) {
		// The second child of a tab's view is its page.
		return ((ViewGroup) group.getChildAt(index)).getChildAt(1);
	}

	@Test
	public void selectionFollowsTheModeAndIsReported() {
		// At start the first tab is selected.
		assertArrayEquals(new int[] {0}, group.getSelectedIndices());
		// In single select, checking tab 1 unchecks tab 0 and reports {1} to both listeners.
		button(1).performClick();
		assertFalse(button(0).isChecked());
		assertArrayEquals(new int[] {1}, group.getSelectedIndices());
		assertArrayEquals(new int[] {1}, states.get(states.size() - 1));
		assertTrue(changes > 0);

		group.setSingleSelect(false);
		// In multi select a click toggles one tab: tab 0 is added, giving {0, 1}, then tab 1 is
		// removed, giving {0}. Indices come back ascending.
		button(0).performClick();
		assertArrayEquals(new int[] {0, 1}, group.getSelectedIndices());
		button(1).performClick();
		assertArrayEquals(new int[] {0}, group.getSelectedIndices());
		// setSelectedIndices replaces the whole selection, so tab 0 is unchecked.
		group.setSelectedIndices(new int[] {1, 2});
		assertFalse(button(0).isChecked());
		assertTrue(button(1).isChecked() && button(2).isChecked());
		assertArrayEquals(new int[] {1, 2}, group.getSelectedIndices());

		states.clear();
		changes = 0;
		// With events suppressed, clicks and setSelectedIndices still change the selection, ending
		// at {2}, but neither listener is called.
		main.controller.suppressEvents = true;
		button(0).performClick();
		group.setSelectedIndices(new int[] {2});
		assertArrayEquals(new int[] {2}, group.getSelectedIndices());
		assertEquals(0, states.size() + changes);
	}

	@Test
	public void itemsAreRetitledRemovedAndStyled() {
		// Starting colours: the selected tab 0 is white, tab 1 dark and tab 2 grey.
		assertEquals(0xFFFFFFFF, button(0).getCurrentTextColor());
		assertEquals(0xFF212121, button(1).getCurrentTextColor());
		assertEquals(0xFF9E9E9E, button(2).getCurrentTextColor());
		// Going by the asserts, the second style's colour lands on the selected tab 0, the first
		// on tab 1 and the third on tab 2.
		group.applyStyles(new TextStyle(0, 1), new TextStyle(0, 2), new TextStyle(0, 3));
		assertEquals(2, button(0).getCurrentTextColor());
		assertEquals(1, button(1).getCurrentTextColor());
		assertEquals(3, button(2).getCurrentTextColor());

		group.setTabText("Headlines", 0);
		assertEquals("Headlines", button(0).getText().toString());
		// Removing by the id "sport" drops the middle tab, and Weather moves to index 1.
		group.removeTab("sport");
		assertEquals(2, group.getChildCount());
		assertEquals("Weather", button(1).getText().toString());
		group.removeTabAt(0);
		// Index 5 is beyond the last tab and changes nothing. Removing the selected tab 0 leaves
		// the selection empty rather than moving it to the remaining tab.
		group.removeTabAt(5);
		assertEquals(1, group.getChildCount());
		assertEquals("Weather", button(0).getText().toString());
		assertArrayEquals(new int[0], group.getSelectedIndices());
	}

	@Test
	public void groupSitsInItsScrollWrapperWithMarginsPaddingAndWeight() {
		View wrapper = group.getTabView();
		assertTrue(wrapper instanceof ScrollWrapper);
		// 240 is the height given in tabs.json.
		assertEquals(240, wrapper.getHeight());
		group.setTabHeight(120);
		// The new height only shows after the queued layout pass runs.
		ShadowLooper.idleMainLooper();
		assertEquals(120, wrapper.getHeight());

		group.applyMargins(new int[] {1, 2, 3, 4});
		// Applying {1, 2, 3, 4} twice gives margins {2, 4, 6, 8}, each value doubled; the padding
		// below gives the same result for the same input.
		group.applyMargins(new int[] {1, 2, 3, 4});
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) group.getLayoutParams();
		assertArrayEquals(new int[] {2, 4, 6, 8}, new int[] {params.leftMargin,
				params.topMargin, params.rightMargin, params.bottomMargin});
		group.setInnerPadding(new int[] {1, 2, 3, 4});
		group.setInnerPadding(new int[] {1, 2, 3, 4});
		assertEquals(6, group.getPaddingRight());
		group.setWeight(2f);
		// With a weight, width 0 lets the LinearLayout share its spare width by weight.
		group.applyLayoutParams();
		params = (LinearLayout.LayoutParams) group.getLayoutParams();
		assertEquals(0, params.width);
		assertEquals(2f, params.weight, 0f);

		// a height set after the wrapper is made, before its params are, comes with them
		TabLayout fresh = new TabLayout(main);
		// Set before the wrapper exists; the 120 set after it is made but before its params are
		// applied must win.
		fresh.setTabHeight(100);
		View freshWrapper = fresh.getTabView();
		fresh.setTabHeight(120);
		fresh.applyLayoutParams();
		assertEquals(120, freshWrapper.getLayoutParams().height);
	}

	@Test
	public void pageShowsWithItsAnimationAndTellsTheFirstShowOnce() {
		List<Tab> shown = new ArrayList<>();
		// group.tabs holds the Tab objects in display order, with sport at index 1.
		Tab sport = (Tab) group.tabs.get(1);
		// The animator's listener receives the tab each time it reports a first show.
		sport.animator.setListener(shown::add);
		assertEquals(View.VISIBLE, page(0).getVisibility());
		assertEquals(View.GONE, page(1).getVisibility());
		button(1).performClick();
		assertEquals(View.VISIBLE, page(1).getVisibility());
		assertNotNull(((ViewGroup) page(1)).getLayoutAnimation());
		assertEquals(View.GONE, page(0).getVisibility());
		// In single select, clicking the checked tab unchecks it and hides its page. Showing it
		// again with the third click does not report a second first show.
		button(1).performClick();
		assertEquals(View.GONE, page(1).getVisibility());
		button(1).performClick();
		assertEquals(1, shown.size());
		assertSame(sport, shown.get(0));
	}

	@Test
	public void textFieldFocusReachesTheController() {
		// The scroll wrapper sits directly in the form, next to the text boxes.
		ViewGroup form = (ViewGroup) group.getTabView().getParent();
		List<EditText> fields = new ArrayList<>();
		for (int i = 0; i < form.getChildCount(); i++)
			if (form.getChildAt(i) instanceof TextBoxLayout)
				fields.add(((TextBoxLayout) form.getChildAt(i)).editor);
		fields.get(0).requestFocus();
		assertSame(fields.get(0), main.controller.focusedField);
		fields.get(1).requestFocus();
		assertSame(fields.get(1), main.controller.focusedField);
		fields.get(1).clearFocus();
		// Clearing focus leaves the controller with no focused field.
		assertNull(main.controller.focusedField);
	}
}
