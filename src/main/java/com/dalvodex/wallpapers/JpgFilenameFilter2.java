package com.dalvodex.wallpapers;

import java.io.File;
import java.io.FilenameFilter;

class JpgFilenameFilter2 implements FilenameFilter {

    final AboutTimePreference preference;

    JpgFilenameFilter2(AboutTimePreference preference) {
        super();
        this.preference = preference;
    }

    /**
     * Case-sensitive suffix test: names ending ".JPG" or ".jpeg" are rejected.
     */
    @Override
    public boolean accept(File dir, String name) { return name.endsWith(".jpg"); }
}
