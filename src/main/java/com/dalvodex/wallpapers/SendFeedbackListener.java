/*
 * Sends the text typed in the feedback dialog as one form field, "feedback-text", to
 * Wallpapers.baseUrl and reports the outcome with a toast. The message also carries the entered
 * email, app name, version code and name, and the dialog's imageName, screenName and categoryName.
 * FeedbackDialog.sent records success and choice is set to 0; both are static fields shared with
 * the other feedback listeners.
 */
package com.dalvodex.wallpapers;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

class SendFeedbackListener implements View.OnClickListener {
	final FeedbackDialog dialog;

	SendFeedbackListener(FeedbackDialog feedbackDialog) {
		this.dialog = feedbackDialog;
	}

	@Override
	public void onClick(View view) {
		Toast msg = null;
		// The request runs inside onClick itself, so this indeterminate dialog stays up until the
		// whole send has finished.
		ProgressDialog progress = ProgressDialog.show(dialog.getContext(), "",
				"Sending feedback. Please wait...", true);
		// An empty message sends nothing and only shows a toast.
		if (!dialog.messageField.getText().toString().equals("")) {
			try {
				String data = URLEncoder.encode("feedback-text",
						"UTF-8")
						+ "="
						+ URLEncoder.encode(
								dialog.messageField.getText()
										.toString()
										+ "\n ##send by "
										+ dialog.emailField.getText()
												.toString()
										+ " in application: "
										+ dialog.getContext().getString(
												R.string.app_name)
										+ " version "
										+ dialog.wallpapers
												.getPackageManager()
												.getPackageInfo(
														dialog.wallpapers
																.getPackageName(),
														0).versionCode
										+ " ("
										+ dialog.wallpapers
												.getPackageManager()
												.getPackageInfo(
														dialog.wallpapers
																.getPackageName(),
														0).versionName + ")"
										+ "\n ##on image " + dialog.imageName
										+ "\n ##on screen "
										+ dialog.screenName + "\n ##on category "
										+ dialog.categoryName, "UTF-8");
				URLConnection conn = new URL(Wallpapers.baseUrl)
						.openConnection();

				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn
						.getOutputStream());
				wr.write(data);
				wr.flush();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				// Success means only that the reply stream is ready to read; its content is not
				// checked.
				if (rd.ready()) {
					FeedbackDialog.sent = true;
				}
				wr.close();
				rd.close();
			} catch (Exception e) {
				// Any failure is logged and leaves sent false as the dialog's constructor set it,
				// giving the "could not send" toast.
				Log.e("MyLog", e.toString());
			}
			if (FeedbackDialog.sent) {
				msg = Toast.makeText(dialog.getContext(),
						"Thank you for your feedback", Toast.LENGTH_SHORT);
			} else {
				msg = Toast.makeText(dialog.getContext(),
						"Sorry, could not send the feedback",
						Toast.LENGTH_SHORT);
			}
		} else {
			msg = Toast.makeText(dialog.getContext(),
					"Empty message not sent.", Toast.LENGTH_SHORT);
		}
		// Every path ends here, closing both the progress dialog and the feedback dialog.
		FeedbackDialog.choice = 0;
		progress.dismiss();
		msg.show();
		dialog.dismiss();
		
	}

}
