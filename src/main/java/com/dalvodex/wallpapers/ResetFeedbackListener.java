/*
 * Reset button handler: closes the feedback dialog, then asks the Wallpapers activity to confirm
 * clearing the cache, leaving choice untouched.
 */
package com.dalvodex.wallpapers;

import android.view.View;

class ResetFeedbackListener implements View.OnClickListener {
	final FeedbackDialog dialog;

	ResetFeedbackListener(FeedbackDialog feedbackDialog) {
		this.dialog = feedbackDialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		dialog.wallpapers.confirmClearCache();
	}
}
