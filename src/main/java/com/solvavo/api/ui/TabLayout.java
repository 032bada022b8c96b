/*
 * Holds Tab objects in a vertical LinearLayout and tracks which ones are selected. Selection is
 * read by scanning each tab's selected flag and written by setSelectedIndices, which honours
 * singleSelect. getTabView returns either this view or, when scrolling is enabled or a tab height
 * is set, a ScrollWrapper holding this view inside a LayoutHolder. applyLayoutParams and
 * setTabHeight size that wrapper. Padding and margins add to earlier values on each call rather
 * than replacing them.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.DimensionLookup;
import app.image.Flaggable;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Iterator;

public final class TabLayout extends LinearLayout implements  TabContainer, Flaggable{
	public static int GRAVITY_LEFT = Gravity.LEFT | Gravity.CENTER;
	public static int GRAVITY_RIGHT = Gravity.RIGHT | Gravity.CENTER;
	public static int GRAVITY_CENTER = Gravity.CENTER_HORIZONTAL| Gravity.CENTER;
	private ScrollWrapper scrollWrapper;
	private LinearLayout.LayoutParams scrollWrapperParams;
	private int[] selectedIndices = null;
	boolean singleSelect = false;
	StateListener tabListener = null;
	/**
	 * List order must match the child view order, since removeTabAt removes the child view at the
	 * same index.
	 */
	ArrayList tabs;
	{
		this.tabs = new ArrayList();
	}

	public TabLayout(Context context) {
		super(context);
		this.context = context;

		this.layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.TOP);
		setDrawingCacheEnabled(false);
	}

	@Override
	public void setWeight(float weight) {
		// A zero width with a weight lets a horizontal parent share out its width by weight.
		this.layoutParams.width = 0;
		this.layoutParams.weight = weight;
	}

	@Override
	public void setTabVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	@Override
	public void applyStyles(TextStyle normalStyle, TextStyle selectedStyle,
			TextStyle disabledStyle) {
		Tab tab;
		Iterator it = this.tabs.iterator();
		while (it.hasNext()) {
			tab = (Tab) it.next();
			tab.setNormalStyle(normalStyle);
			tab.setDisabledStyle(disabledStyle);
			tab.setSelectedStyle(selectedStyle);
		}
	}

	@Override
	public void setTabListener(StateListener listener) {
		this.tabListener = listener;
	}

	@Override
	public void removeTab(String name) {
		Iterator it = this.tabs.iterator();
		while (it.hasNext()) {
			Tab tab = (Tab) it.next();
			// Every tab with a matching name is removed, not just the first; removing through the
			// iterator keeps the loop valid.
			if (!(tab.name.equals(name)))
				continue;
			it.remove();
			removeView(tab.getView());
			tab.release();
		}
	}

	@Override
	public void setTabText(String text, int index) {
		((TextView) ((Tab) tabs.get(index)).getView().findViewById(
				android.R.id.title)).setText(text);
	}

	private LayoutParams layoutParams = null;
	private int[] padding = { 0, 0, 0, 0 };
	private int[] margin = { 0, 0, 0, 0 };
	private boolean hasLayout = false;
	private int tabHeight=-1;
	private boolean scrollable=false;

	Context context;

	public void setSingleSelect(boolean singleSelect) {
		this.singleSelect = singleSelect;
	}

	@Override
	public void applyMargins(int[] margins) {
		// Margins add up: two calls with a left margin of 2 leave a left margin of 4.
		for (int i = 0; i < 4; ++i)
			margin[i] = (margin[i] + margins[i]);
		LayoutUtils.applyMargins(margin, this, this.layoutParams);
	}

	@Override
	public int[] getSelectedIndices() {
		// The first pass counts the selected tabs to size the array, and the second fills it in
		// list order. Tabs 1 and 3 selected gives [1, 3], always ascending.
		int count = 0;
		Tab tab;
		Iterator it = this.tabs.iterator();
		while (it.hasNext()) {
			tab = (Tab) it.next();
			if (tab.selected)
				++count;
		}
		this.selectedIndices = new int[count];
		count = 0;
		int index = 0;
		it = this.tabs.iterator();
		while (it.hasNext()) {
			tab = (Tab) it.next();
			if (tab.selected) {
				this.selectedIndices[count] = index;
				++count;
			}
			++index;
		}
		return this.selectedIndices;
	}

	@Override
	public void releaseTabs() {
		if (this.tabs != null) {
			Tab tab;
			Iterator it = this.tabs.iterator();
			while (it.hasNext()) {
				tab = (Tab) it.next();
				tab.release();
			}
		}
	}

	@Override
	public void removeTabAt(int index) {
		// An index at or beyond the size is ignored; a negative index throws from
		// ArrayList.remove.
		if (index < this.tabs.size()) {
			Tab tab = (Tab) this.tabs.remove(index);
			removeViewAt(index);
			tab.release();
		}
	}

	@Override
	public void setFillHeight(boolean fillHeight) {
	}

	@Override
	public void setInnerPadding(int[] padding) {
		// Like the margins, padding adds to the earlier values on each call.
		for (int i = 0; i < 4; ++i)
			this.padding[i] += padding[i];
		setPadding(this.padding[0], this.padding[1], this.padding[2],
				this.padding[3]);
	}

	@Override
	public void setTabHeight(int tabHeight) {
		this.tabHeight=tabHeight;
		// Before applyLayoutParams has given the scroll wrapper its params, the height is only
		// stored, and applyLayoutParams applies it later. The posted request makes the relayout
		// run after this change.
		if(this.scrollWrapper!=null && scrollWrapperParams!=null){
			scrollWrapperParams.height=this.tabHeight;
			scrollWrapper.setLayoutParams(scrollWrapperParams);
			post(new LayoutRequester(this));
		}
	}

	@Override
	public void setSelectedIndices(int[] indices) {
		// In single-select mode only the first index is kept; an empty array throws here.
		if (this.singleSelect)
			this.selectedIndices = new int[] { indices[0] };
		else
			this.selectedIndices = indices;
		
		// Listeners told below may call getSelectedIndices, which replaces the field.
		int[] selectedIndices = this.selectedIndices;
		int count=this.tabs.size();
		// Selects each listed index that lies below the tab count.
		for (int i = 0; i < selectedIndices.length; i++) {
			if(selectedIndices[i]<count)
				((Tab) tabs.get(selectedIndices[i])).setSelected(true);
		}

		// Walks the tabs and the index list together, so the indices are expected in ascending
		// order. With four tabs and [0, 2], tabs 0 and 2 stay selected while 1 and 3 are cleared.
		int selIndex=0;
		for (int i = 0; i < count; i++) {
			if(selIndex<selectedIndices.length && i==selectedIndices[selIndex]){
				if(!((Tab)tabs.get(i)).selected)
					((Tab)tabs.get(i)).setSelected(true);
				selIndex++;
			} else if(((Tab)tabs.get(i)).selected) {
				((Tab)tabs.get(i)).setSelected(false);
			}
		}
	}

	@Override
	public long getPreferredHeight() {
		return DimensionLookup.lookup("TabHeight");
	}

	@Override
	public void applyLayoutParams() {
		super.setLayoutParams(layoutParams);
		if(this.scrollWrapper!=null){
			scrollWrapperParams=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			// With the default tabHeight of -1 this equals FILL_PARENT.
			scrollWrapperParams.height=this.tabHeight;
			this.scrollWrapper.setLayoutParams(scrollWrapperParams);
		}
	}

	@Override
	public View getTabView() {
		View layout=this;
		// The listener receives the current selection each time the view is fetched.
		if(this.tabListener!=null)
			this.tabListener.updateState(StateConstants.SELECTION,getSelectedIndices());
		// The wrapper is built once and reused; applyLayoutParams sizes it only if getTabView has
		// already created it.
		if(scrollable || tabHeight>=0){
			if(scrollWrapper==null){
				scrollWrapper=new ScrollWrapper(KonyMain.getActContext());
				scrollWrapper.setScrollContainer(true);
				scrollWrapper.applyStyle(Styles.SCROLL);
				LayoutHolder holder=new LayoutHolder(context);
				holder.addView(this);
				scrollWrapper.addView(holder);
			}
			layout=scrollWrapper;
		}
		return layout;
	}

	@Override
	public void requestTabFocus() {
		// Requesting focus in touch mode needs the view to be focusable in touch mode, so that is
		// turned on for the request and then off again.
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.setFocusableInTouchMode(false);
	}

	@Override
	public long getPreferredWidth() {
		return DimensionLookup.lookup("TabWidth");
	}

	@Override
	public void enableScroll() {
		this.scrollable=true;
	}

	@Override
	public void onReset() {
		
	}
	
}
