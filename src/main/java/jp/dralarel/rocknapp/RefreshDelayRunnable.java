package jp.dralarel.rocknapp;

class RefreshDelayRunnable implements Runnable {

	final RefreshListener owner;

	RefreshDelayRunnable(final RefreshListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// A fragment detached in the meantime has no listener and no reload.
		if (owner.owner.listener != null) {
			owner.owner.reload();
		}
		// The spinner stops as soon as the reload starts, not when it finishes.
		owner.owner.swipeRefreshLayout.setRefreshing(false);
	}

}
