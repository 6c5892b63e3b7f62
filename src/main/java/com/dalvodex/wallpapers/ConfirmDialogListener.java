package com.dalvodex.wallpapers;

import android.content.DialogInterface;

import java.io.File;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    private final String baseFolder;
    final AboutTimePreference preference;
    private final File file;

    ConfirmDialogListener(AboutTimePreference preference, String baseFolder,
	    File file) {
	this.preference = preference;
	this.baseFolder = baseFolder;
	this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	// The positive button starts the move, then falls through to dismiss like the negative one.
	// Other buttons leave the dialog open.
	switch (which) {
	case DialogInterface.BUTTON_POSITIVE:
	    new MoveFilesTask(this.preference, this.baseFolder).execute(this.file);
	    // $FALL-THROUGH$
	case DialogInterface.BUTTON_NEGATIVE:
	    dialog.dismiss();
	    return;
	default:
	    return;
	}
    }
}
