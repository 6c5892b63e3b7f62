/*
 * Runs the activity's shareImage in the background between showing and hiding a loading dialog.
 * Both dialog steps are skipped when the dialog is null.
 */
package com.dalvodex.wallpapers;

import android.os.AsyncTask;

class SendPictureTask extends AsyncTask<Void, Void, Void>
{
	final Wallpapers wallpapers;
	SendPictureTask(Wallpapers wallpapers) {
		this.wallpapers = wallpapers;
	}
	
	@Override
	protected void onPreExecute()
	{
		if (wallpapers.loadingDialog != null) {
			wallpapers.loadingDialog.setMessage("Preparing to send picture");
			wallpapers.loadingDialog.show();
		}
	}
	
	protected Void prepareSendPicture(Void... params) {
 	   wallpapers.shareImage();
		return null;
	}

	/**
	 * The result is always null, so this step only hides the dialog.
	 */
	protected void finishSend(Void result)
	{
		if (wallpapers.loadingDialog != null) {
			wallpapers.loadingDialog.hide();
		}
	}
	
	@Override
	protected Void doInBackground(Void... vs)
	{
		return prepareSendPicture(vs);
	}

	@Override
	protected void onPostExecute(Void v)
	{
		finishSend(v);
	}
}
