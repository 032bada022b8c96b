/*
 * Turns RecyclerView scroll callbacks into pull events for the owner's pull listener, sharing the
 * owner's touchDown and scrolling flags as state. A vertical move reports SCROLL_START once per
 * touch, then clears touchDown, and every vertical move reports SCROLLING; settling to idle after
 * such a move reports SCROLL_END and clears scrolling.
 */
package app.image;

import android.support.v7.widget.RecyclerView;

final class PullScrollListener extends RecyclerView.OnScrollListener {

	private SegRecyclerView owner;
	
	PullScrollListener(final SegRecyclerView owner) {
		this.owner = owner;
	}
	
	@Override
    public final void onScrollStateChanged(final RecyclerView recyclerView,
										   final int scrollState) {
		super.onScrollStateChanged(recyclerView, scrollState);

		if (owner.pullListener != null) {
			
			switch (scrollState) {

				case RecyclerView.SCROLL_STATE_IDLE: {
					// Only a scroll that set the flag ends with SCROLL_END, so repeated idle
					// states report it once.
					if (owner.scrolling) {

						owner.scrolling = false;
						owner.pullListener.onEvent(PullEvent.SCROLL_END);
					}
					break;
				}
				default:
					break;

			}

		}

	}

	@Override
	public final void onScrolled(final RecyclerView recyclerView,
			final int dx, final int dy) {
		super.onScrolled(recyclerView, dx, dy);

		// As in onScrollStateChanged, nothing is reported while the owner has no pull listener.
		if (owner.pullListener == null) {
			return;
		}
		
		// First vertical scroll after the touch went down.
		if (0 != dy && owner.touchDown && !owner.scrolling) {
			owner.touchDown = false;
			owner.pullListener.onEvent(PullEvent.SCROLL_START);
		}
		
		if (0 != dy) {
			owner.scrolling = true;
			owner.pullListener.onEvent(PullEvent.SCROLLING);
		}
	}

}
