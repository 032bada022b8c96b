/*
 * Keeps the owner's sticky header in step with scrolling: after each scroll it takes the first
 * visible adapter position, subtracts the owner's position offset and passes the result to the
 * owner's sticky header update.
 */
package app.image;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

final class HeaderScrollListener extends RecyclerView.OnScrollListener {

	private SegRecyclerView owner;

	HeaderScrollListener(final SegRecyclerView owner) {
		this.owner = owner;
	}

	@Override
	public final void onScrollStateChanged(final RecyclerView recyclerView,
													int newState) {
		super.onScrollStateChanged(recyclerView, newState);
	}

	@Override
	public final void onScrolled(final RecyclerView recyclerView,
										  final int dx, final int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// The cast assumes the owner uses a LinearLayoutManager; a result below zero makes the
		// owner hide the sticky header.
		owner.updateStickyHeader(((LinearLayoutManager) owner.getLayoutManager())
				.findFirstVisibleItemPosition() - owner.positionOffset);
	}
}
