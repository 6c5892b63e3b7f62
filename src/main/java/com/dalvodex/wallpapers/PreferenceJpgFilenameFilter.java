/*
 * Accepts only file names ending in lowercase ".jpg"; the directory is ignored, and names like
 * "a.JPG" or "a.jpeg" are rejected.
 */
package com.dalvodex.wallpapers;

import java.io.File;
import java.io.FilenameFilter;

class PreferenceJpgFilenameFilter implements FilenameFilter {

    final AboutTimePreference preference;

    PreferenceJpgFilenameFilter(AboutTimePreference preference) {
        this.preference = preference;
    }

    @Override
    public boolean accept(File dir, String name) { return name.endsWith(".jpg"); }
}
