/*
 * Swipe-to-refresh handler. While the fragment still has its listener and swipe layout, it posts
 * RefreshDelayRunnable, which reloads and stops the spinner, to run 3000 ms later.
 */
package jp.dralarel.rocknapp;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * リフレッシュリスナ.<br>
 * 
 */
class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

	final HomeTweetFragment owner;

	RefreshListener(final HomeTweetFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onRefresh() {

		if (owner.listener != null && owner.swipeRefreshLayout != null) {
			new Handler().postDelayed(new RefreshDelayRunnable(this), 3000);
		}

	}

}
