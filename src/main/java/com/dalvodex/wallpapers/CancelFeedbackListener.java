/*
 * Handles the feedback dialog's cancel button: shows a short toast, records choice 1 in
 * FeedbackDialog's shared static field, and closes the dialog.
 */
package com.dalvodex.wallpapers;

import android.view.View;
import android.widget.Toast;

class CancelFeedbackListener implements View.OnClickListener {
	final FeedbackDialog dialog;

	CancelFeedbackListener(FeedbackDialog feedbackDialog) {
		this.dialog = feedbackDialog;
    }

	@Override
	public void onClick(View view) {
		Toast.makeText(dialog.getContext(), "Maybe some other time", Toast.LENGTH_SHORT).show();
		FeedbackDialog.choice = 1;
		dialog.dismiss();
	}
}
