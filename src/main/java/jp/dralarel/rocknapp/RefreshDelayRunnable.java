package jp.dralarel.rocknapp;

class RefreshDelayRunnable implements Runnable {

	final RefreshListener owner;

	RefreshDelayRunnable(final RefreshListener r) {
		owner = r;
	}

	@Override
	public void run() {
		owner.owner.reload();
		// The spinner stops as soon as the reload starts, not when it finishes.
		owner.owner.swipeRefreshLayout.setRefreshing(false);
	}

}
