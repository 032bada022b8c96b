/*
 * Extends RecyclerView with a pull-to-refresh header, a push-to-refresh footer, a sticky section
 * header drawn over the rows, and touch routing that hands the gesture to the parent when the drag
 * is horizontal or the list cannot scroll further. setController builds the header and footer
 * label views and a PullIndicator, which then receives touch events from this view.
 * prepareTopHeader, prepareBottomHeader, the state setters and the collapse calls use those views,
 * so they need setController first. Touch and scroll callbacks share the touchDown and scrolling
 * flags with PullScrollListener to produce pull events.
 */
package app.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BackgroundSkin;

public class SegRecyclerView extends RecyclerView implements RefreshHost,
		Flaggable, PullEventSource {

	/**
	 * Indicates the view is selected.
	 */
	public final static int[] SELECTED_STATE = { android.R.attr.state_selected };
	/**
	 * Indicates the view is enabled.
	 */
	public final static int[] ENABLED_STATE = { android.R.attr.state_enabled };
	/**
	 * Indicates the view is pressed.
	 */
	public final static int[] PRESSED_STATE = { android.R.attr.state_pressed };

	/**
	 * Package-visible so PullScrollListener can read it; while null, no pull events come from
	 * touches or scrolls.
	 */
	PullEventListener pullListener;

	/**
	 * Drawable taken from the top skin; when null, the top label falls back to the default
	 * background colour.
	 */
	private Drawable topBackground;
	private Drawable bottomBackground;

	/**
	 * Pointer position from the previous event; each move's delta is taken against it.
	 */
	private float lastY;

	private float lastX;

	/**
	 * Pointer position at ACTION_DOWN; the total drag distance used in the touch-slop tests is
	 * measured from it.
	 */
	private float downY;

	private float downX;

	/**
	 * Set by PullScrollListener on any vertical scroll and cleared when scrolling goes idle, so
	 * SCROLL_END is sent once per scroll.
	 */
	boolean scrolling;

	/**
	 * Its state is read in onTouchEvent: state 1 becomes 2 on ACTION_UP, and in states 0 or 1
	 * touches go straight to RecyclerView.
	 */
	private PullStateListener stateListener;
	/********* Sticky Header *********/
	private boolean stickyVisible;
	/**
	 * Supplies header positions and views; while null the sticky header is never shown.
	 */
	private StickyHeaderProvider headerProvider;
	private View stickyHeader;
	/**
	 * Adapter position of the attached header's section, or -1 so the next update fetches a new
	 * header view.
	 */
	private int headerPosition;

	private RecyclerView.OnScrollListener pullScrollListener;
	TouchEventListener touchInterceptor;
	/**
	 * Built in setController; the top margin of topInner slides the pull header in and out.
	 */
	private LinearLayout topContainer;
	private LinearLayout topInner;
	private TextView topLabel;
	private LinearLayout bottomContainer;
	private LinearLayout bottomInner;
	private TextView bottomLabel;
	/**
	 * Four slots, filled by setPaddingValues.
	 */
	private int[] paddingValues;
	private PullController controller;
	private BackgroundSkin topSkin;
	private BackgroundSkin bottomSkin;
	private PullIndicator pullIndicator;
	private boolean layoutApplied;
	/**
	 * Owned by this view and applied by applyLayoutParams or setLayoutHeight; the margin and
	 * height setters edit it in place.
	 */
	private LinearLayout.LayoutParams layoutParams;
	private boolean wrapHeight;
	private ItemDecoration itemDecoration = null;
	/**
	 * Platform minimum distance in pixels before a move counts as a drag.
	 */
	private int touchSlop;

	/**
	 * Number of items by which row positions are offset for the sticky header.
	 */
	int positionOffset;

	/****************************************************
	 * ****** Scroll Listeners ****************
	 ****************************************************/

	RecyclerView.OnScrollListener headerScrollListener = new HeaderScrollListener(
			this);

	/**
	 * Label texts for the pull states; the text setters replace them with resolved strings or
	 * restore these defaults.
	 */
	private String pullText = "Pull to refresh";
	private String releaseText = "Release to refresh";
	private String pushText = "Push to refresh";
	private String bottomReleaseText = "Release to refresh";

	/**
	 * Measured heights of the inner header and footer views; a margin of minus these heights hides
	 * them.
	 */
	private int topHeight = 0;
	private int bottomHeight = 0;
	/**
	 * Set on ACTION_DOWN and cleared by PullScrollListener when a scroll starts, so only a touch
	 * that scrolled reports DRAG_END on release.
	 */
	boolean touchDown = false;

	/**
	 * Sets the default layout: full width and height with 2-pixel margins on each side, no fading
	 * edges and a transparent drawing cache background.
	 */
	public SegRecyclerView(Context context) {
		super(context);
		// -1 means no sticky header section is attached yet.
		headerPosition = -1;
		positionOffset = 0;
		paddingValues = new int[4];
		layoutApplied = false;
		wrapHeight = false;
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		layoutParams.bottomMargin = 2;
		layoutParams.rightMargin = 2;
		layoutParams.topMargin = 2;
		layoutParams.leftMargin = 2;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}




	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, final int oldw,
								 final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Reset after every measure so updateStickyHeader fetches and re-measures the header view
		// against the new size.
		headerPosition = -1;
		if (headerProvider != null) {
			updateStickyHeader(((LinearLayoutManager) this.getLayoutManager()).findFirstVisibleItemPosition()
					- positionOffset);
		}
	}

	/**
	 * The sticky header is never added as a child here; it is drawn over the rows after them, at
	 * the place set by its own layout call.
	 */
	@Override
	protected void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);
		if (stickyVisible && stickyHeader != null) {
			drawChild(canvas, stickyHeader, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		final boolean handled = super.dispatchTouchEvent(event);
		if (pullListener != null) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDown = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// touchDown is reset once a scroll starts during this touch
					if (pullListener != null && !touchDown) {
						// Example: a tap that never scrolls keeps touchDown true and reports
						// nothing; a touch that scrolled has touchDown cleared and reports
						// DRAG_END.
						pullListener.onEvent(PullEvent.DRAG_END);
					}
					break;
				default:
					break;
			}
		}
		return handled;
	}

	/**
	 * Horizontal drags are handed back to the parent, vertical drags past touch slop are taken
	 * while the list can still scroll that way, and all else falls through to RecyclerView.
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		if (touchInterceptor != null) {
			touchInterceptor.handleTouch(event);
		}

		final float y = event.getY();
		final float x = event.getX();

		if (pullIndicator != null) {
			pullIndicator.onInterceptTouchEvent(event);
		}

		if (controller != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			controller.onTouchDown();
		}

		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {
				lastY = y;
				downY = y;
				lastX = x;
				downX = x;
				ViewParent parent = ((ViewGroup) this.getParent());
				// Keeps ancestors from taking the gesture while it is undecided; the horizontal
				// branch lifts this again.
				parent.requestDisallowInterceptTouchEvent(true);
				break;

			}
			case MotionEvent.ACTION_MOVE: {

				int deltaYFromDown = (int) Math.abs(y 
						- downY);
				int deltaXFromDown = (int) Math.abs(x 
						- downX);
				// Signed: positive when the finger moved down since the last event, which
				// canScrollFrom treats as scrolling toward the start.
				int deltaFromLast = (int) (y - lastY);
				boolean canScroll = canScrollFrom(deltaFromLast); // can the
																	// list
																	// scroll
																	// further
																	// ?
				int deltaYFromLast = (int) (Math.abs(y - lastY));
				int deltaXFromLast = (int) Math.abs(x 
						- lastX);
				lastY = y;
				lastX = x;

				// Both the total drag and the last step must be wider than tall, and the total
				// width past slop. Example: slop 16, down at (100,100), now (130,105), last step
				// also wider: 30 > 5 and 30 > 16, so the parent may intercept.
				if (deltaXFromDown > deltaYFromDown
						&& deltaXFromLast > deltaYFromLast
						&& deltaXFromDown > touchSlop) 
																// horizontal
																// drag
				{

					getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				}

				// Example: slop 16, finger 20 px below the down point and rows still above: the
				// list intercepts and the children stop getting the move.
				if (deltaYFromDown > touchSlop && canScroll) {
					return true;
				}
				break;
			}
			default: {

			}
		}
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * To determine if pull state should be activated on scrolling in any
	 * direction.
	 * 
	 * @param direction
	 *            positive for down and negative for scroll up
	 * @return boolean value indicating if further scroll is possible
	 */
	private boolean canScrollFrom(final int direction) {

		boolean canScroll = false;
		final int childCount = this.getChildCount();
		// With no rows, layout manager, adapter or items, nothing can scroll.
		if (childCount == 0 || this.getLayoutManager() == null || this.getAdapter() == null
				|| this.getAdapter().getItemCount() == 0) {
			return canScroll;
		}

		final int firstItemIndex = ((LinearLayoutManager) this.getLayoutManager())
				.findFirstVisibleItemPosition();
		// Bottom of the last attached child and top of the first are compared with the padded
		// edges.
		final int last = this.getChildAt(childCount - 1).getBottom();
		int childTop = this.getChildAt(0).getTop();
		// Finger moved up, so it looks for content below: items past the attached ones, or the
		// last child reaching past the bottom padding. Example: first visible 10, 8 children, 30
		// items: 18 < 30, so true.
		if (direction < 0) {
			canScroll = ((firstItemIndex + childCount) < this.getAdapter().getItemCount())
					|| (last > this.getHeight() - this.getPaddingBottom());
		} else if (direction > 0) {
			// Finger moved down, so it looks for content above: a first position past 0, or the
			// first child starting above the top padding.
			canScroll = firstItemIndex > 0 || childTop < this.getPaddingTop();
		} else // direction == 0
		{
			canScroll = ((firstItemIndex + childCount) < this.getAdapter().getItemCount())
					|| (last > this.getHeight() - this.getPaddingBottom())
					|| firstItemIndex > 0 || childTop < this.getPaddingTop();
		}
		return canScroll;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {


		// Every down reaching this method notifies the controller before any other handling.
		if (controller != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			controller.onTouchDown();
		}

		// Lifting the finger in state 1 moves the state listener to state 2; the two -1 arguments
		// are passed as they stand.
		if (stateListener != null && stateListener.getState() == 1
				&& event.getAction() == MotionEvent.ACTION_UP) {
			stateListener.setState(2, -1, -1);
		}

		// With a pull indicator it sees every event and RecyclerView still scrolls; without one,
		// moves the list cannot follow are handed to the parent.
		if (pullIndicator != null) {
			pullIndicator.onTouchEvent(event);
		} else if (this.getAdapter() != null && this.getChildCount() > 0) {
			if (stateListener != null
					&& (stateListener.getState() == 0 || stateListener.getState() == 1)) {
				return super.onTouchEvent(event);
			}

			// Positions are updated here too, so the next delta starts from this event.
			if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
				final int deltaFromLast = (int) (event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
				// If the list cannot scroll further, let the parent handle
				// the event.
				if (!canScrollFrom(deltaFromLast)) {

					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
					// Returning false gives up the event after letting the parent intercept the
					// rest of the gesture.
					return false;
				}
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Styles the given label according to default styles.
	 */
	private void styleLabel(final TextView label) {
		// Default look: black 14-sp text, normal default typeface and the fixed background colour
		// also used by the skin fallbacks; a null label is ignored.
		if (label != null) {
			label.setTextColor(getResources().getColor(android.R.color.black));
			label.setTextSize(14);
			label.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			label.setBackgroundColor(Color.argb(255, 234, 243, 248));
		}
	}

	/**
	 * Used to attach a sticky header to this view group.
	 * 
	 * @param stickyHeader
	 */
	private void attachStickyHeader(final View stickyHeader) {

		// The view is kept but not added as a child: it is measured at this view's exact width
		// with unbounded height, laid out at the top, and drawn by dispatchDraw.
		if (stickyHeader != null) {
			this.stickyHeader = stickyHeader;
			// An EditorContainer header is switched to sticky mode and given this list's measured
			// height.
			if (this.stickyHeader instanceof EditorContainer) {
				((EditorContainer) this.stickyHeader).setStickyMode(true);
				((EditorContainer) this.stickyHeader)
						.setContainerHeight(getMeasuredHeight());
			}

			this.measureChild(this.stickyHeader, MeasureSpec.makeMeasureSpec(
					this.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			this.stickyHeader.layout(0, 0,
					this.stickyHeader.getMeasuredWidth(),
					this.stickyHeader.getMeasuredHeight());
		}
	}

	/**
	 * Detaches the sticky header if attached.
	 */
	public final void clearStickyHeader() {
		// Also removes the header scroll listener; headerPosition -1 makes a later update attach a
		// fresh view.
		this.stickyHeader = null;
		headerPosition = -1;
		this.removeOnScrollListener(this.headerScrollListener);
	}

	/**
	 * Utility method to take care of positioning the sticky header. Should be
	 * called whenever there is a layout or scroll change in the list.
	 * 
	 * @param firstVisibleItem
	 */
	public final void updateStickyHeader(final int firstVisibleItem) {

		// A negative position, as when nothing is visible or the first row sits inside the offset,
		// or a missing provider hides the header.
		if (firstVisibleItem < 0 || headerProvider == null) {
			this.stickyVisible = false;
			return;
		}

		// Looks one row ahead to see whether the next row starts a section.
		final int visibleStickyItem = firstVisibleItem + 1;
		// 0: no header, 1: header at top, 2: next item is a header
		final int affinity;
		if (visibleStickyItem >= 0 && this.getChildCount() != 0) {
			final int itemHeader = headerProvider
					.getHeaderPosition(visibleStickyItem);
			// Example: headers at 0 and 5, firstVisibleItem 4: the next row 5 is its own header,
			// so affinity is 2 and the current header gets pushed up; at firstVisibleItem 2 the
			// next row 3 maps to header 0, so affinity is 1.
			affinity = itemHeader == -1 ? 0
					: visibleStickyItem == itemHeader ? 2 : 1;
		} else {
			affinity = 0;
		}

		switch (affinity) {

			case 0:
				this.stickyVisible = false;
				break;
			case 1: {

				if (headerProvider != null) {
					final int headerPos = headerProvider
							.getHeaderPosition(firstVisibleItem);

					// Only a change of section fetches and attaches a new view; otherwise the
					// header snaps back to the top if an earlier push moved it.
					if (headerPosition != headerPos) {

						final View header = headerProvider
								.getHeaderView(firstVisibleItem);

						if (header != null) {
							this.attachStickyHeader(header);
						}
					} else if (stickyHeader != null
							&& stickyHeader.getTop() != 0) {
						stickyHeader.layout(0, 0,
								stickyHeader.getMeasuredWidth(),
								stickyHeader.getMeasuredHeight());
					}
					headerPosition = headerPos;
					stickyVisible = true;
				}
				break;
			}
			case 2: {
				if (headerProvider != null) {

					// Attaches a header first when none exists, so the push-up below has a view to
					// move.
					if (stickyHeader == null) {
						final View header = headerProvider
								.getHeaderView(firstVisibleItem);

						if (header != null) {
							this.attachStickyHeader(header);
							stickyVisible = true;
						}
					}

					final View transitionItem = this.getChildAt(0);

					if (transitionItem != null) {
						final int transitionY = transitionItem.getBottom();
						final int headerHeight = stickyHeader != null ? stickyHeader
								.getHeight() : 0;
						// How far the first row's bottom lies above the header's bottom. Example:
						// header 60 px high, first row ending at 45: delta -15, so the header is
						// laid out from -15 to 45 and looks pushed up by the next section; at 60
						// or more, delta is 0.
						final int headerDelta = (transitionY < headerHeight) ? (transitionY - headerHeight)
								: 0;
						final int headerPos = headerProvider
								.getHeaderPosition(firstVisibleItem);

						// A section change during the push still swaps in the new header view.
						if (headerPosition != headerPos) {
							final View header = headerProvider
									.getHeaderView(firstVisibleItem);

							if (header != null) {
								this.attachStickyHeader(header);
							}
						}
						if (stickyHeader != null
								&& stickyHeader.getTop() != headerDelta) {
							stickyHeader.layout(0, headerDelta,
									stickyHeader.getMeasuredWidth(),
									stickyHeader.getMeasuredHeight()
											+ headerDelta);
						}
						headerPosition = headerPos;
						stickyVisible = true;
					}
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Needs a controller. With pull-to-refresh on, it returns -1 when there is no second attached
	 * child and 0 otherwise; with it off, it returns the first child's top minus the top padding,
	 * 0 when flush and negative when scrolled, or 0 with no child.
	 */
	private int getTopOffset() {
	
		int pullHeaderOffset = 0;
		if (controller.isPullToRefreshEnabled()) {

			if (getChildAt(1) == null) {
				pullHeaderOffset = -1;
			}
		} else {
			final View v = getChildAt(0);

			if (v != null) {
				pullHeaderOffset = v.getTop() - getPaddingTop();
			}
		}

		return pullHeaderOffset;
	}

	@Override
	public final int getPullOffset() {
		// Result: -1 when the first visible position is past 1, the top offset at position 0, and
		// at position 1 either the top offset or 1 after collapsing the header.
		int offset = -1;
		int pos = ((LinearLayoutManager) this.getLayoutManager())
				.findFirstVisibleItemPosition();
		if (pos == 0) {

			offset = getTopOffset();
		}

		else if (pos == 1) {
			int firstItemDecorationOffset;

			// Without a decoration the offset is -1, so the flush test below fails and the header
			// collapses.
			if (itemDecoration != null) {
				firstItemDecorationOffset = ((OffsetItemDecoration) itemDecoration)
						.getFirstItemOffset();
			} else {
				firstItemDecorationOffset = -1;
			}

			View child = getChildAt(1);

			// Position 1 counts as the top only when the first decoration offset is 0 and child 1
			// sits flush with the top padding.
			if (firstItemDecorationOffset == 0
					&& child != null
					&& (child.getTop() - getPaddingTop()) == 0) {
				offset = getTopOffset();
			} else {
				collapseTop();
				offset = 1;
			}
		}

		return offset;
	}

	@Override
	public final void collapseTop() {
		// Moves the header up by its laid-out height plus topHeight; e.g. 40 and 40 give a margin
		// of -80.
		setTopMargin(-(topInner.getHeight() + topHeight));
		// If the first child is taller than the header and position 0 is first visible, it scrolls
		// back to position 0 to realign.
		if (controller.isPullToRefreshEnabled() && getFirstChildHeight() > topHeight) {
			int pos = ((LinearLayoutManager) this.getLayoutManager())
					.findFirstVisibleItemPosition();
			if (pos == 0) {
				this.getLayoutManager().scrollToPosition(0);
			}
		}

	}

	@Override
	public final void collapseBottom() {
		// The footer container is also made invisible, which keeps its space in layout.
		setBottomMargin(-(bottomInner.getHeight() + bottomHeight));
		bottomContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * The pull header slides by changing this margin; the layout request makes the change show.
	 */
	private void setTopMargin(final int margin) {
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topInner
				.getLayoutParams();
		params.setMargins(0, margin, 0, 0);
		topInner.setLayoutParams(params);
		requestLayout();
	}

	private void setBottomMargin(final int margin) {
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomInner
				.getLayoutParams();
		params.setMargins(0, 0, 0, margin);
		bottomInner.setLayoutParams(params);
		requestLayout();
	}

	/**
	 * Applies the set top skin.
	 */
	private void applyTopSkin() {
		// Without a background drawable only the default colour is set, and the label font is left
		// as it is.
		if (topLabel != null) {
			if (topBackground != null) {
				topLabel.setBackgroundDrawable(topBackground);

				// Apply the base skin for font thus enabling user to edit font
				// size and type.
				if (topSkin != null) {
					topLabel.setTextColor(topSkin.getFontColor());
					topSkin.applyFont(topLabel);
				}
			} else {
				topLabel.setBackgroundColor(Color
						.argb(255, 234, 243, 248));
			}
		}
	}

	/**
	 * Applies the bottom skin to the label.
	 */
	private void applyBottomSkin() {
		// Same rule as applyTopSkin, for the footer label and bottom skin.
		if (bottomLabel != null) {
			if (bottomBackground != null) {
				bottomLabel.setBackgroundDrawable(bottomBackground);

				// Apply the base skin for font thus enabling user to edit font
				// size and type.
				if (bottomSkin != null) {
					bottomLabel.setTextColor(bottomSkin.getFontColor());
					bottomSkin.applyFont(bottomLabel);
				}
			} else {
				bottomLabel.setBackgroundColor(Color.argb(255, 234, 243, 248));
			}
		}
	}

	/**
	 * Check whether we have reached the end of the list
	 * 
	 * @return true if the end of the list is reached and the bottom can be
	 *         pulled.
	 *
	 */
	@Override
	public final boolean isBottomPullable() {

		final int renderedElemStart = ((LinearLayoutManager) this.getLayoutManager())
				.findFirstVisibleItemPosition();
		// Treats the attached children as running on from the first visible position. Example:
		// first 20, 10 children, 30 items: end 30 equals the count, so the last item is attached.
		final int renderedElemEnd = renderedElemStart
				+ this.getLayoutManager().getChildCount();
		final int itemCount = this.getLayoutManager().getItemCount();
		boolean pullable = false;

		if (renderedElemEnd == itemCount) // Last element has been rendered
		{
				// With push-to-refresh on, reaching the last item is enough and also shows the
				// footer; otherwise the last child must end exactly at the bottom.
				if (controller.isPushToRefreshEnabled()) {
					// Show the pull footer
					bottomContainer.setVisibility(View.VISIBLE);
					pullable = true;
				} else {
					pullable = isAtBottomReached();
				}
		} else if (controller.isPushToRefreshEnabled()
				&& renderedElemEnd == (itemCount - 1))
		{
			// With push-to-refresh on, an end one short of the item count also qualifies if the
			// last child ends at the bottom edge.
			pullable = isAtBottomReached();
		} else {
			pullable = false;
		}

		return pullable;

	}

	/**
	 * Determines if the last visible item ends at the bottom of the list.
	 */
	private boolean isAtBottomReached() {

		final LayoutManager layoutManager = this.getLayoutManager();
		boolean reached = false;

		// No attached child gives null here and so false.
		View lastVisibleItem = layoutManager.getChildAt(layoutManager.getChildCount() - 1);

		if (lastVisibleItem == null) {
			return reached;
		}

		int firstItemOffset = -1;

		if (itemDecoration != null) {

			firstItemOffset = ((OffsetItemDecoration) itemDecoration)
					.getFirstItemOffset();
		}

		// Example: decoration offset 8 and height 800 match when the last child's bottom is 792;
		// with no decoration -1 is added, so the bottom must be 801.
		int lastBottom = lastVisibleItem.getBottom()
				+ firstItemOffset;

		if (lastBottom == layoutManager.getHeight()) {

			if (controller.isPushToRefreshEnabled()) {
				bottomContainer.setVisibility(View.VISIBLE);
			}
			reached = true;
		}

		return reached;
	}

	public final View getTopView() {
		return topContainer;
	}

	public final View getBottomView() {
		return bottomContainer;
	}

	@Override
	public final int getFirstChildHeight() {
		// -1 when no child is attached.
		int height = -1;
		View child = getChildAt(0);
		if (child != null) {
			height = child.getHeight();
		}
		return height;
	}

	public final void prepareTopHeader() {

		// Measures the header off-screen and hides it by its own height; each call adds one to
		// positionOffset, so sticky-header positions skip one more row.
		measureView(topInner);

		topHeight = topInner.getMeasuredHeight();

		if (pullIndicator != null) {
			pullIndicator.setTopHeight(topHeight);
		}

		setTopMargin(-topHeight);
		positionOffset++;
	}

	public final void prepareBottomHeader() {

		// Same for the footer, which also starts invisible; positionOffset is left alone.
		measureView(bottomInner);
		bottomHeight = bottomInner.getMeasuredHeight();

		if (pullIndicator != null) {
			pullIndicator.setBottomHeight(bottomHeight);
		}

		setBottomMargin(-bottomHeight);
		bottomContainer.setVisibility(View.INVISIBLE);
	}

	@Override
	public final long getSegUIWidth() {
		// Read by key on each call; not taken from this view's size.
		return DimensionLookup.lookup("SegUIWidth");
	}

	@Override
	public final long getSegUIHeight() {
		return DimensionLookup.lookup("SegUIHeight");
	}

	public final void setWrapHeight(final boolean wrap) {
		this.wrapHeight = wrap;
		// Clearing the flag leaves layoutParams.height as it is.
		if (wrap) {
			this.layoutParams.height =  LinearLayout.LayoutParams.WRAP_CONTENT;
		}
	}

	@Override
	public final boolean isWrapHeight() {
		return this.wrapHeight;
	}

	public final void setBackgroundSkin(final BackgroundSkin skin) {
		if (skin != null) {
			// A null skin removes the background.
			setBackgroundDrawable(skin.getBackgroundDrawable(true));
		} else {
			setBackgroundDrawable(null);
		}
	}

	public final void applyLayoutParams() {
		// Only the first call applies the params; later calls do nothing.
		if (!layoutApplied) {
			setLayoutParams(this.layoutParams);
			layoutApplied = true;
		}
	}

	public final void setLayoutHeight(final int height) {
		this.layoutParams.height = height;
		setLayoutParams(this.layoutParams);
		// The extra layout request is posted so it runs after the current message is handled.
		post(new LayoutRequester(this));
	}


	@Override
	public final void setTopState(int state) {
		// States 1 and 2 show the pull and release texts, 3 shows the refreshing text and resets
		// the indicator's top state to 0, and any other state clears the label.
		String text = "";
		switch (state) {
			case 1:
				text = pullText;
				break;
			case 2:
				text = releaseText;
				break;
			case 3:
				text = "Refresh .. ";
				if (KonyMain.debugEnabled) {
					Log.d("KonyRecyclerSegUI", " Pull to Refresh callback");
				}

				pullIndicator.setTopState(0);
				break;
			default:
				break;
		}

		topLabel.setText(text);
	}

	@Override
	public final void setBottomState(int state) {
		// Footer counterpart with states 5, 6 and 7; 7 resets the indicator's bottom state to 4,
		// and any other state clears the label.
		String text = "";
		switch (state) {
			case 5:
				text = pushText;
				break;
			case 6:
				text = bottomReleaseText;
				break;
			case 7:
				text = "Refresh .. ";
				if (KonyMain.debugEnabled) {
					Log.d("KonyRecyclerSegUI", " Push to Refresh callback");
				}

				pullIndicator.setBottomState(4);
				break;
			default:
				break;
		}

		bottomLabel.setText(text);
	}

	/**
	 * Sets the visibility directly on the underlying view.
	 *
	 * @param visibility
	 *            default usage is View.GONE and View.VISIBLE
	 */
	public final void setVisibilityInternal(final int visibility) {
		super.setVisibility(visibility);
	}

	public final void setLayoutMargins(final int[] values) {
		// Expects left, top, right, bottom in that order; takes effect at the next
		// setLayoutParams.
		this.layoutParams.leftMargin = values[0];
		this.layoutParams.topMargin = values[1];
		this.layoutParams.rightMargin = values[2];
		this.layoutParams.bottomMargin = values[3];
	}

	public final void release() {
		// Resets the header offset, drops the sticky header, listeners, containers and drawable
		// callbacks, and clears the touch interceptor.
		positionOffset = 0;
		clearStickyHeader();

		if (pullScrollListener != null) {
			this.removeOnScrollListener(pullScrollListener);
		}
		setOnFocusChangeListener(null);
		clearDisappearingChildren();
		topContainer = null;
		bottomContainer = null;
		if (topBackground != null) {
			topBackground.setCallback(null);
		}
		if (bottomBackground != null) {
			bottomBackground.setCallback(null);
		}

		this.touchInterceptor = null;
	}

	public final void setTopSkin(final BackgroundSkin skin) {

		topSkin = skin;

		// Before setController there is no label or inner view, so only the fields change.
		if (skin != null) {
			topBackground = skin.getDrawable();
			applyTopSkin();
		} else {
			topBackground = null;

			styleLabel(topLabel);
		}

		// Re-measures after the style change so the indicator's top height matches the new look.
		if (topInner != null) {
			measureView(topInner);
			topHeight = topInner.getMeasuredHeight();
			if (pullIndicator != null) {
				pullIndicator.setTopHeight(topHeight);
			}
		}
	}

	public final void setBottomSkin(final BackgroundSkin skin) {
		bottomSkin = skin;

		if (skin != null) {
			bottomBackground = skin.getDrawable();
			applyBottomSkin();
		} else {
			bottomBackground = null;
			styleLabel(bottomLabel);
		}

		// Re-measures so the indicator's bottom height matches the new look.
		if (bottomInner != null) {
			measureView(bottomInner);
			bottomHeight = bottomInner.getMeasuredHeight();

			if (pullIndicator != null) {
				pullIndicator.setBottomHeight(bottomHeight);
			}
		}
	}

	/**
	 * Measures a detached view: width from its params against an unspecified zero-size parent,
	 * height exact when a positive height is set and unbounded otherwise; missing params mean full
	 * width and wrap height.
	 */
	private static void measureView(View child) {

		ViewGroup.LayoutParams p = child.getLayoutParams();

		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
				p.width);
		final int lpHeight = p.height;
		final int childHeightSpec = lpHeight > 0 ? MeasureSpec.makeMeasureSpec(
				lpHeight, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);

		child.measure(childWidthSpec, childHeightSpec);

	}

	public final void setPullText(final String text) {
		// Null text or a null resolved string restores the default; otherwise the resolved string
		// is kept.
		if (text != null) {
			final String resolved = (String) StringResolver.getInstance(KonyMain.getAppContext()).resolve(
					new Object[] { text });
			if (resolved == null || resolved.length() < 0) {
				this.pullText = "Pull to refresh";
			} else {
				this.pullText = resolved;
			}
		} else {
			this.pullText = "Pull to refresh";
		}
	}

	public final void setReleaseText(final String text) {
		// Same rule as setPullText, for the top release text.
		if (text != null) {
			final String resolved = (String) StringResolver.getInstance(KonyMain.getAppContext()).resolve(
					new Object[] { text });
			if (resolved == null || resolved.length() < 0) {
				this.releaseText = "Release to refresh";
			} else {
				this.releaseText = resolved;
			}
		} else {
			this.releaseText = "Release to refresh";
		}
	}

	public final void setBottomReleaseText(final String text) {
		// Same rule as setPullText, for the footer release text.
		if (text != null) {
			final String resolved = (String) StringResolver.getInstance(KonyMain.getAppContext()).resolve(
					new Object[] { text });
			if (resolved == null || resolved.length() < 0) {
				this.bottomReleaseText = "Release to refresh";
			} else {
				this.bottomReleaseText = resolved;
			}
		} else {
			this.bottomReleaseText = "Release to refresh";
		}
	}

	public final void setPushText(final String text) {
		// Same rule as setPullText, for the push text.
		if (text != null) {
			final String resolved = (String) StringResolver.getInstance(KonyMain.getAppContext()).resolve(
					new Object[] { text });
			if (resolved == null || resolved.length() < 0) {
				this.pushText = "Push to refresh";
			} else {
				this.pushText = resolved;
			}
		} else {
			this.pushText = "Push to refresh";
		}
	}

	public final void setPaddingValues(final int[] values) {
		// More than four values throws ArrayIndexOutOfBoundsException; fewer leave the remaining
		// slots unchanged.
		for (int i = 0; i < values.length; i++) {
			paddingValues[i] = values[i];
		}
	}

	/**
	 * Must run before prepareTopHeader, prepareBottomHeader, the state setters and the collapse
	 * calls, which use the views built here.
	 */
	public final void setController(final PullController controller) {
		this.controller = controller;

		final Context mContext = KonyMain.getAppContext();

		/************* top container. ****************/
		topContainer = new LinearLayout(mContext);
		// Fixed ids for the six views built here.
		topContainer.setId(549);
		topContainer.setLayoutParams(new RecyclerView.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		/************* top inner container **************/
		topInner = new LinearLayout(mContext);
		topInner.setId(550);

		topInner.setLayoutParams(new RecyclerView.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		/************* top label. ******************/

		topLabel = new TextView(mContext);
		topLabel.setId(551);

		// This params object is shared by both labels.
		final LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		labelParams.gravity = Gravity.CENTER_VERTICAL;
		topLabel.setLayoutParams(labelParams);

		topLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		topLabel.setPadding(25, 3, 0, 3);

		// A skin set earlier is applied now that the label exists.
		if (topBackground != null) {
			applyTopSkin();
		} else {
			styleLabel(topLabel);
		}

		topInner.addView(topLabel);

		/************* top layout ready **************/
		topContainer.addView(topInner);

		/************* bottom container. ****************/

		bottomContainer = new LinearLayout(mContext);
		bottomContainer.setId(552);

		bottomContainer.setLayoutParams(new RecyclerView.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		/************* bottom inner container ***************/

		bottomInner = new LinearLayout(mContext);
		bottomInner.setId(553);
		// Unlike topInner, the footer's inner view gets the default colour as its own background.
		bottomInner.setBackgroundColor(Color.argb(255, 234, 243, 248));

		bottomInner.setLayoutParams(new RecyclerView.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		/************* bottom label and skin. ******************/

		bottomLabel = new TextView(mContext);
		bottomLabel.setId(554);
		bottomLabel.setLayoutParams(labelParams);
		bottomLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		bottomLabel.setPadding(25, 3, 0, 3);

		if (bottomBackground != null) {
			applyBottomSkin();
		} else {
			styleLabel(bottomLabel);
		}

		bottomInner.addView(bottomLabel);
		bottomContainer.addView(bottomInner);

		/*************** Pull indicator *************************/
		pullIndicator = new PullIndicator(this);
		pullIndicator.setTopHeight(topHeight);
		pullIndicator.setBottomHeight(bottomHeight);
		pullIndicator.setTopState(0);
		pullIndicator.setBottomState(4);
	}

	@Override
	public void addItemDecoration(final ItemDecoration decor) {
		// Only the latest decoration is kept; the offset code casts it to OffsetItemDecoration.
		itemDecoration = decor;
		super.addItemDecoration(decor);
	}

	public final void setPullListener(final PullEventListener listener) {
		this.pullListener = listener;
		// A new PullScrollListener is registered on every call; release removes the one from the
		// latest call.
		pullScrollListener = new PullScrollListener(this);

		this.addOnScrollListener(pullScrollListener);
	}

	public final void setStateListener(final PullStateListener listener) {
		this.stateListener = listener;
	}

	public final void setHeaderProvider(final StickyHeaderProvider provider) {
		this.headerProvider = provider;
	}

	public final void setPositionOffset(final int offset) {
		// Replaces the count that prepareTopHeader increments.
		this.positionOffset = offset;
	}

	@Override
	public final void onPullOffset(int diff) {
		if (controller.isPullToRefreshEnabled() && diff != 0) {

			if (KonyMain.debugEnabled) {
				Log.d("KonyRecyclerSegUI",
						" -------- diff value --- " + diff);
			}

			// Example: diff -30 and topHeight 50 give margin -20, leaving 30 px of the header
			// showing.
			int margin = -diff - topHeight;

			if (KonyMain.debugEnabled) {
				Log.d("KonyRecyclerSegUI",
						" -------- new margin value --- " + margin);
			}

			setTopMargin(margin);
		}
	}

	@Override
	public final void adjustBottomMargin(int margin) {

		// Ignored unless push-to-refresh is on.
		if (controller.isPushToRefreshEnabled()) {

			setBottomMargin(margin);
		}
	}

	@Override
	public final void onReachBegin() {
		// Forwarded only when a controller is set; the log line runs only with debug logging on.
		if (controller != null) {
			controller.onReachBeginning();
		}

		if (KonyMain.debugEnabled) {
			Log.d("KonyRecyclerSegUI", " Reaching Begining callback");
		}
	}

	@Override
	public final void onReachEnd() {
		if (controller != null) {
			controller.onReachEnd();
		}
		if (KonyMain.debugEnabled) {
			Log.d("KonyRecyclerSegUI", " Reaching End callback");
		}
	}

	@Override
	public final void onBottomPulled() {
		if (controller != null) {
			controller.onPushToRefresh();
		}
	}

	@Override
	public final void onTopPulled() {
		if (controller != null) {

			controller.onPullToRefresh();
		}
	}

	@Override
	public final boolean isAtTop() {
		final View v;
		// With pull-to-refresh on, a fully visible position 0 counts as the top; otherwise the
		// second child must sit flush with the top padding. With it off, the first child must.
		if (controller.isPullToRefreshEnabled()) {
			int pos = ((LinearLayoutManager) this.getLayoutManager())
					.findFirstCompletelyVisibleItemPosition();
			if (pos == 0) {
				return true;
			}
			v = getChildAt(1);
		} else {
			v = getChildAt(0);
		}

		return (v != null && (v.getTop() - getPaddingTop() == 0));
	}

}
