/*
 * Report button handler; a click only calls NoOpHelper.noOp and does not use the owner fragment.
 */
package jp.dralarel.rocknapp;

import android.view.View;

import jp.dralarel.rocknapp.search.NoOpHelper;

class ReportClickListener implements View.OnClickListener {

	final HomeTweetFragment owner;

	ReportClickListener(final HomeTweetFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final View v) {
		NoOpHelper.noOp();
	}

}
