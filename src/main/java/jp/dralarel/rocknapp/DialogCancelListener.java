/*
 * Handles the tweet menu's close button: dismisses the dialog, then calls restoreFocus.
 */
package jp.dralarel.rocknapp;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

	final HomeTweetFragment owner;

	DialogCancelListener(final HomeTweetFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		// フォーカスを戻す.
		owner.restoreFocus();
	}

}
