/*
 * Handles the action bar search field. Typing is ignored. A submitted query becomes the shared
 * currentKeyword, is sent to the activity under the default-keyword parameter, and triggers
 * reload.
 */
package jp.dralarel.rocknapp;

import android.content.ContentValues;
import android.widget.SearchView;

/**
 * クエリーリスナー.<br>
 * 
 */
class QueryListener implements SearchView.OnQueryTextListener {

	final HomeTweetFragment owner;
	final SearchView searchView;

	QueryListener(final HomeTweetFragment owner, final SearchView searchView) {
		this.owner = owner;
		this.searchView = searchView;
	}

	@Override
	public boolean onQueryTextChange(final String newText) {
		// Returning false leaves text changes to the SearchView's default handling.
		return false;
	}


	@Override
	public boolean onQueryTextSubmit(final String query) {
		HomeTweetFragment.currentKeyword = query;
		searchView.clearFocus();

		ContentValues values = new ContentValues();
		values.put("dancenapp.PARAM_DEFAULT_KEYWORD", HomeTweetFragment.currentKeyword);
		if (owner.listener != null) {
			owner.listener.onTweetUpdated(HomeTweetFragment.TAG, values);
		}

		owner.reload();

		return true;
	}

}
