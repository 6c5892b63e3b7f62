/*
 * Media scanner client for a single path: once activity.mediaScanner connects it scans that path,
 * and when the scan completes it disconnects the scanner. Errors in either step are printed, not
 * thrown.
 */
package com.dalvodex.wallpapers;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

    final Wallpapers activity;
    private final String path;

    MediaScanClient(Wallpapers wallpapers, String path) {
        activity = wallpapers;
        this.path = path;
    }

    @Override
    public void onMediaScannerConnected() {
        try {
            activity.mediaScanner.scanFile(path, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScanCompleted(String scannedPath, Uri uri) {
        try {
            activity.mediaScanner.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
