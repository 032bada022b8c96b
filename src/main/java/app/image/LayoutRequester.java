package app.image;

/*
 * Runnable to request a layout for the segment.
 */
final class LayoutRequester implements Runnable {
	private SegRecyclerView owner;
	
	LayoutRequester(final SegRecyclerView owner) {
		this.owner = owner;
	}
	
	/**
	 * Runs requestLayout on a later turn of the message loop, after the code that posted it
	 * returns.
	 */
	@Override
	public final void run() {
		owner.requestLayout();
	}
}
