/*
 * Asks the media scanner to index one file: the constructor connects, the connected callback
 * requests a scan with a null MIME type so the type comes from the extension, and completion
 * disconnects.
 */
package com.dalvodex.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class FileScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	private File file;
	private MediaScannerConnection scanner;

	public FileScanner(Context context, File file) {
		this.file = file;
		scanner = new MediaScannerConnection(context, this);
		scanner.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		scanner.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		scanner.disconnect();
	}
}
