package com.dalvodex.wallpapers;

import android.content.DialogInterface;

import java.io.File;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    private final String baseFolder;
    final AboutTimePreference preference;
    private final File file;

    ConfirmDialogListener(AboutTimePreference preference, String baseFolder,
	    File file) {
	super();
	this.preference = preference;
	this.baseFolder = baseFolder;
	this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	// -1 is the positive button: start the move, then fall through to dismiss like -2. Other
	// buttons leave the dialog open.
	switch (which) {
	case -1:
	    new MoveFilesTask(this.preference, this.baseFolder).execute(new File[]{this.file});
	    // $FALL-THROUGH$
	case -2:
	    dialog.dismiss();
	    return;
	default:
	    return;
	}
    }
}
