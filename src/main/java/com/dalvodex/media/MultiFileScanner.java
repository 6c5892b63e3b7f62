package com.dalvodex.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Scans every listed file over one connection and disconnects once the number of completion
 * callbacks reaches the number of files requested.
 */
public class MultiFileScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	private List files;
	private MediaScannerConnection scanner;
	private int pendingScans;

	public MultiFileScanner(Context context, List files) {
        this.files = files;
		scanner = new MediaScannerConnection(context, this);
		scanner.connect();
	}

	@Override
	public synchronized void onMediaScannerConnected() {
        // Both callbacks hold this object's lock, so completions wait until the whole list is
        // queued and the count cannot reach zero early.
        pendingScans = files.size();
        for (Iterator I = files.iterator(); I.hasNext();) {
            File file = (File)I.next();
            scanner.scanFile(file.getAbsolutePath(), null);
        }
        // with nothing to scan no completion comes, so the connection ends here
        if (pendingScans == 0) {
            scanner.disconnect();
        }
	}

	@Override
	public synchronized void onScanCompleted(String path, Uri uri) {
		// disconnect only after the last requested file has been scanned
		pendingScans--;
		if (pendingScans <= 0) {
			scanner.disconnect();
		}
	}
}
